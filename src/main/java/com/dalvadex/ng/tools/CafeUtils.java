/*
 * Each public method builds a small JSON command whose methodId names the action and whose tag is
 * "cafe", then passes its string to SdkMgr.getInst().ntExtendFunc. The class keeps no state beyond
 * its single eagerly created instance, and no method returns a result. A JSONException is only
 * printed, so the command is still sent with whatever keys were put before the failure.
 */
package com.dalvadex.ng.tools;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class CafeUtils {

	
	
	private CafeUtils() {
		super();
	}

	/**
	 * The instance is built when the class loads, so getInstance needs no locking and always
	 * returns the same object.
	 */
	private static CafeUtils instance = new CafeUtils();
	public static CafeUtils getInstance() {
		return instance;
	}


	/**
	 * 初始化Cafe
	 *
	 * @param cafeId 应用ID(APP ID)
	 * @param clientId API密钥(Client ID)
	 * @param clientSecret API私钥(Client Secret)
	 * @param useScreenshot 未使用，截图功能固定为关闭
	 * @param useVideoRecord 未使用，录制视频功能固定为开启
	 */
	public void init(String cafeId, String clientId, String clientSecret, boolean useScreenshot, boolean useVideoRecord) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "init");
			jObj.put("tag", "cafe");
			jObj.put("cafeId", cafeId);
			jObj.put("clientId", clientId);
			jObj.put("clientSecret", clientSecret);
			jObj.put("useScreenshot", false);
			jObj.put("useVideoRecord", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a failed put, so the command may lack later keys; nothing is reported
		// back to the caller here.
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}
	
	/**
	 * Unlike init, this passes both boolean flags through as given. loungeNo is stored as a JSON
	 * number while communityNo stays a string, so a loungeNo of 3 is sent as "loungeNo":3.
	 */
	public void initGlobal(String consumerKey, String consumerSecretKey, String communityNo, int loungeNo, boolean useScreenshot, boolean useVideoRecord) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "initGlobal");
			jObj.put("tag", "cafe");
			jObj.put("consumerKey", consumerKey);
			jObj.put("consumerSecretKey", consumerSecretKey);
			jObj.put("communityNo", communityNo);
			jObj.put("loungeNo", loungeNo);
			jObj.put("useScreenshot", useScreenshot);
			jObj.put("useVideoRecord", useVideoRecord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}
	
	/**
	 * Returns nothing: it only sends the isShowGlink command, and no answer is read in this
	 * method.
	 */
	public void isShowGlink() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "isShowGlink");
			jObj.put("tag", "cafe");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}

	/**
	 * Like the start and stop methods below, the command carries only methodId and tag, with no
	 * arguments.
	 */
	public void showWidgetWhenUnloadSdk() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "showWidgetWhenUnloadSdk");
			jObj.put("tag", "cafe");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}

	/**
	 * 开启Cafe首页
	 *
	 */
	public void startHome() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "startHome");
			jObj.put("tag", "cafe");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}

	/**
	 * 开启Cafe侧边栏按钮
	 *
	 */
	public void startWidget() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "startWidget");
			jObj.put("tag", "cafe");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}

	/**
	 * 关闭Cafe首页
	 *
	 */
	public void stopHome() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "stopHome");
			jObj.put("tag", "cafe");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}

	/**
	 * 关闭Cafe侧边栏按钮
	 *
	 */
	public void stopWidget() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "stopWidget");
			jObj.put("tag", "cafe");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}
}
