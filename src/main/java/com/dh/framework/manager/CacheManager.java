/*
 * Reads and writes string values kept in the framework's shared preferences, and lets values in
 * the configuration Bundle override the stored ones. Observer registration is passed straight to
 * InitManager. Each Observer supplies an init callback and an init type, and InitManager uses the
 * type to decide when and on which thread to call init.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;

import java.util.Map;

/**
 * 获取本地存储的全局变量
 */
public final class CacheManager {

	/**
	 * <pre>
	 * 获取本地字符串--
	 *      先取 sp 中保存的值，配置数据(DATA)中存在同名非空值时以配置数据为准
	 * </pre>
	 *
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		// A null or empty key returns the empty string before any storage is touched.
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		String value="";

		Map<String,?> spMap = DHSPUtils.getInstance(DHFramework.getInstance().getContext()).getSharedPreferences().getAll();
		if(spMap!=null&&spMap.containsKey(key)){
			value = spMap.get(key)==null ? "" : String.valueOf(spMap.get(key));
		}

		// This check runs after the preference lookup, so a non-null DATA entry wins. For example,
		// if preferences hold "a"→"1" and DATA holds "a"→2, the result is "2". A DATA entry mapped
		// to null keeps the preference value.
		Bundle data = DHFramework.getInstance().getConf(DHFramework.getInstance().getContext()).DATA;
		if(data!=null&&data.containsKey(key)){
			if (data.get(key) != null) {
				value = String.valueOf(data.get(key));
			}
		}
		Log.d(key, value);
		return value;
	}

	/**
	 * 保存本地字符串
	 */
	public static void put(String key, String value) {
		// Without a context nothing is stored and the call is dropped silently.
		if (DHFramework.getInstance().getContext() != null) {
			DHSPUtils.getInstance(DHFramework.getInstance().getContext()).setString(key,value);
		}
	}

	/**
	 * 注册组件
	 * @param observer 实现了初始化事件 请查看 {@link CacheManager.Observer}
	 */
	public static void registerObserver(Observer observer) {
		InitManager.registerObserver(observer);
	}

	/**
	 * 初始化类观察者
	 *
	 */
	public interface Observer {

		/**
		 * 配置相关的初始化
		 *
		 * @param context
		 */
		void init(Context context);

		/**
		 * 说明初始化类型, 取值在 {@link InitManager} 中定义
		 * @return
		 */
		int initType();

	}
}
