/*
 * Sends GM commands as JSON strings through SdkMgr.getInst().ntExtendFunc, keyed by methodId only,
 * with no tag key as CafeUtils adds. Only ntOpenGMPage touches state: it keeps the permission text
 * in the singleton and sets two SDK properties before sending the open command. JSON errors are
 * printed and the command is still sent.
 */
package com.dalvadex.ng.tools;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class NgGMBridge {
	/**
	 *  ntOpenGMPage 调用时传入的permission_tip
	 *  拍照或者从相册选择图片时的相机权限提示文字
	 */
	private String gmPermissionTips = "需要相机权限用于拍照";

	private NgGMBridge() {
		super();
	}

	private static NgGMBridge instance = new NgGMBridge();
	public static NgGMBridge getInstance() {
		return instance;
	}
	
	/**
	 * 通知gm sdk销毁。
	 *
	 */
	public void ntDestroy() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "ntDestroy");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}

	/**
	 * 
	 * 打开GM网页。
	 * 
	 * @param refer 	用来表明调用场景
	 *
	 * @param permissionTips 	拍照或者从相册选择图片所需权限提示文字设置，需要相机权限
	 */
	public void ntOpenGMPage(String refer, String permissionTips) {
		// The properties are written before ntExtendFunc runs, so the tip text is already set when
		// the open command goes out. The field keeps the last value passed in.
		gmPermissionTips = permissionTips;
		SdkMgr.getInst().setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
		SdkMgr.getInst().setPropStr("UNISDK_GM_PERMISSION_TIPS", gmPermissionTips);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "ntOpenGMPage");
			jObj.put("refer", refer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}
	
	
	/**
	 * 主动给gm sdk传入 gentoken 返回值
	 * 
	 * @param response [游戏服务器CP接口生成的token]
	 */
	public void ntSetGenTokenResponse(String response) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "ntSetGenTokenResponse");
			jObj.put("response", response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}
	
	
	/**
	 * 主动给gm sdk传入角色id
	 * 
	 * @param roleId [游戏角色id]
	 */
	public void ntSetRoleId(String roleId) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("methodId", "ntSetRoleId");
			// Appending "" turns a null roleId into the string "null". A plain put with null would
			// instead remove the key in org.json, so the command always carries roleId.
			jObj.put("roleId", roleId + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkMgr.getInst().ntExtendFunc(jObj.toString());
	}
}
