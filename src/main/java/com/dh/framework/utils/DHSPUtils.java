/*
 * Wraps the single SharedPreferences file dh_sdk_setting, opened with MODE_MULTI_PROCESS, behind
 * typed get and set methods. getInstance creates one shared instance on the first call and keeps
 * the Context from that call. Later calls return that same instance and ignore their context
 * argument. Each setter commits synchronously and returns whether the write succeeded.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: DHSPUtils
 * @Description: 存储工具
 */
public class DHSPUtils {
    // 名字
    private static final String ConfigName = "dh_sdk_setting";
    private static DHSPUtils appConfig;
    // 上下文环境
    private Context mContext;

    public static DHSPUtils getInstance(Context context) {
        if (appConfig == null) {
            appConfig = new DHSPUtils();
            // This Context is kept for the life of the process and is used by every later call,
            // whatever context those calls pass.
            appConfig.mContext = context;
        }

        return appConfig;
    }

    public boolean getBool(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(ConfigName);
    }

    public SharedPreferences getSharedPreferences(String pkg) {
        // Any named file can be opened with the same mode; the typed getters and setters use only
        // dh_sdk_setting.
        return mContext.getSharedPreferences(pkg, Context.MODE_MULTI_PROCESS);
    }

    public String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public boolean setBool(String key, boolean value) {
        // commit blocks until the write is done and returns false if it fails, so callers can
        // check the result.
        return getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public boolean setInt(String key, int value) {
        return getSharedPreferences().edit().putInt(key, value).commit();
    }

    public boolean setLong(String key, long value) {
        return getSharedPreferences().edit().putLong(key, value).commit();
    }

    public boolean setString(String key, String value) {
        return getSharedPreferences().edit().putString(key, value).commit();
    }
}
