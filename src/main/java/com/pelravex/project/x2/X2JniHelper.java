/*
 * Static entry points through which the game reaches Android services. Each method works in one of
 * three ways. Some forward straight to DALVADEXHelper, X2SDKHelper, AppUtil, MemoryUtil or
 * X2UnityActivity.mainActivity. Some pack their arguments into a Message for
 * X2UnityActivity.messageHandler, which runs on the handler's thread. Others post a Runnable with
 * runOnUiThread so that view and window work happens on the UI thread. Every method reads the
 * static mainActivity or messageHandler fields of X2UnityActivity, so those must be set before any
 * call. Boolean answers come back as int 1 or 0.
 */
package com.pelravex.project.x2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.dh.logsdk.log.Log;
import com.pelravex.project.x2.dalvadex.DALVADEXHelper;

/**
 * Holds no instance state apart from the cached vibrator, so every member is static.
 */
public class X2JniHelper {
	
	/**
	 * The toast is handed to the handler as SHOW_TOAST so it is shown on the thread that owns
	 * messageHandler, not on the native caller's thread.
	 */
	public static void showToastJNI(String content) {
		// A fresh Message has no target until sendMessage binds it to messageHandler.
		Message message = new Message();
    	message.what = MessageHandler.SHOW_TOAST;
    	message.obj = new MessageHandler.ToastMessage(content);
    	X2UnityActivity.messageHandler.sendMessage(message);
	}
	
	/**
	 * share, invite and like pass mainActivity as the context, unlike the alarm and push calls
	 * further down.
	 */
	public static void shareJNI(String content, String img, String url) {
		DALVADEXHelper.getInstance().share(X2UnityActivity.mainActivity, content, img, url);
	}
	
	public static void inviteJNI(String content) {
		DALVADEXHelper.getInstance().invite(X2UnityActivity.mainActivity, content);
	}
	
	public static void likeJNI(String title, int score, String url) {
		DALVADEXHelper.getInstance().like(X2UnityActivity.mainActivity, title, score, url);
	}
	
	public static String getMetaStringJNI(String meta, String defaultv) {
		return AppUtil.getMetaString(meta, defaultv);
	}
	
	public static int getMetaIntJNI(String meta, int defaultv) {
		return  AppUtil.getMetaInt(meta, defaultv);
	}
	
	public static String getPublishVersionJNI() {
		return AppUtil.getPublishVersion();
	}
	
	public static String getLebianVersionJNI() {
		// Concatenating with an empty string turns the int into its decimal text, so a missing
		// LEBIAN_VERCODE entry yields "0" from the default.
		return "" + AppUtil.getMetaInt("LEBIAN_VERCODE", 0);
	}
	
	public static void queryLeBianUpdateJNI() {
		X2SDKHelper.getInstance().queryLeBianUpdate();
	}
	
	/**
	 * The vibrator lookup and the vibrate call both run on the UI thread, and iTime is passed to
	 * vibrate as a duration in milliseconds.
	 */
	public static void mobileVibrateJNI(final int iTime) {
		X2UnityActivity.mainActivity.runOnUiThread(
			new Runnable() {
				public void run() {
					try {
						// The service is looked up only on the first call and then reused from
						// kVibrator. It is read and written only inside this UI-thread runnable,
						// so there is no cross-thread access.
						if (kVibrator == null) {
							kVibrator = (Vibrator) X2UnityActivity.mainActivity.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
						}
						
						if (kVibrator != null) {
							kVibrator.vibrate(iTime);
						}
					} catch(Exception ex)
					{
						// Any failure is printed and dropped, so the caller sees no vibration and
						// no error.
						ex.printStackTrace();
					}
				}
			});
	}
	/**
	 * Lazily filled cache shared by every mobileVibrateJNI call.
	 */
	private static Vibrator kVibrator = null;
	
	public static String getSystemLanguageJNI()
	{
		return X2UnityActivity.LANGUAGE;
	}
	
	public static String getSystemLocationJNI() {
		return X2UnityActivity.COUNTRY_CODE;
	}
	
	/**
	 * Reports only whether the package is installed, as 1 or 0; flags of 0 ask for no extra
	 * package details.
	 */
	public static int isPackageExistJNI(String packageName) {
		boolean exist = false;
		
		try {
			PackageManager pm = X2UnityActivity.mainActivity.getPackageManager();
			// getPackageInfo throws NameNotFoundException for an unknown package, so the catch
			// leaves exist false and the method returns 0 rather than failing.
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			exist = (pi != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (exist ? 1 : 0);
	}
	
	public static void setAlarmTimeJNI(String alarmLabel, int hour, int minute, int second, String alarmText) {
		DALVADEXHelper.getInstance().setAlarmTime(alarmLabel, hour, minute, second, alarmText);
	}
	
	public static void setOnceLaterJNI(String alarmLabel, int minute) {
		DALVADEXHelper.getInstance().setOnceLater(alarmLabel, minute);
	}
	
	public static void setOnceUnixtimeJNI(String alarmLabel, long unixTime) {
		DALVADEXHelper.getInstance().setOnceUnixtime(alarmLabel, unixTime);
	}
	
	public static void setWeekRepeatJNI(String alarmLabel, int weekMask) {
		DALVADEXHelper.getInstance().setWeekRepeat(alarmLabel, weekMask);
	}
	
	public static void startAlarmJNI(String alarmLabel) {
		DALVADEXHelper.getInstance().startAlarm(alarmLabel);
	}
	
	public static void removeAlarmJNI(String alarmLabel) {
		DALVADEXHelper.getInstance().removeAlarm(alarmLabel);
	}
	
	public static void newAlarmJNI(String alarmLabel, String alarmTitle, String alarmContent, String alarmTime) {
		DALVADEXHelper.getInstance().newAlarm(alarmLabel, alarmTitle, alarmContent, alarmTime);
	}
	
	public static void removeAllAlarmsJNI() {
		DALVADEXHelper.getInstance().removeAllAlarms();
	}
	
	public static void stopPushJNI(String pushKey) {
		DALVADEXHelper.getInstance().stopPush(pushKey);
	}
	
	public static String getGameCHJNI()
	{
		return DALVADEXHelper.getInstance().getGameCH();
	}
	
	public static String getNotchSizeJNI() {
		return X2UnityActivity.mainActivity.getNotchSize();
	}
	
	public static void communityCafeInitBy163JNI(String appId, String appKey, String channel) {
		// The appId, appKey and channel are forwarded, and the two trailing flags are always
		// passed as false.
		DALVADEXHelper.getInstance().initCafe(appId, appKey, channel, false, false);
	}
	
	public static void communityCafeOpenWidgetBy163JNI() {
		DALVADEXHelper.getInstance().communityCafeOpenWidgetBy163();
	}
	
	public static void communityCafeCloseWidgetBy163JNI() {
		DALVADEXHelper.getInstance().communityCafeCloseWidgetBy163();
	}

	/**
	 * Adjusts this window's brightness override only, not the system setting. brightness is read
	 * on the 0 to 255 scale that getSystemBrightnessJNI returns.
	 */
	public static void setScreenBrightnessJNI(final int brightness) {
		X2UnityActivity.mainActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						Window window = X2UnityActivity.mainActivity.getWindow();
						WindowManager.LayoutParams attributes = window.getAttributes();
						if(brightness == -1) {
							// -1 restores the system brightness
							attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						}else {
							// Zero and negative values other than -1 fall back to 1/255 (about
							// 0.0039), the dimmest non-zero level. A positive value n becomes
							// n/255, so 128 gives about 0.502.
							float result = 1.0f / 255.0f;
							if(brightness > 0) {
								result = (float)brightness / 255.0f;
							}
							attributes.screenBrightness = result;
						}
						// The layout params are edited as a separate object and take effect only
						// once they are written back with setAttributes.
						window.setAttributes(attributes);
					}
				});
	}

	public static String getDeviceIDJNI() {
		// Always returns null and never asks the device for an identifier.
		return null;
	}
	
	/**
	 * OPEN_URL carries the url as its obj; the handler decides how to open it.
	 */
	public static void openUrlJNI(String url) {
		// obtainMessage(what, obj) takes a pooled Message that already targets messageHandler.
		X2UnityActivity.messageHandler.sendMessage(X2UnityActivity.messageHandler.obtainMessage(
				MessageHandler.OPEN_URL, url));
	}
	
	/**
	 * RATE_APP bundles the three arguments into one RateMessage because a Message carries only
	 * one object.
	 */
	public static void rateAppJNI(String url, String title, String condition) {
		Message message = new Message();
    	message.what = MessageHandler.RATE_APP;
    	message.obj = new MessageHandler.RateMessage(url, title, condition);
    	X2UnityActivity.messageHandler.sendMessage(message);
	}
	
	/**
	 * REMOVE_WEB_MSG takes no payload; it pairs with LOAD_WEB_MSG from loadWebViewJNI.
	 */
	public static void removeWebViewJNI() {
		X2UnityActivity.messageHandler.sendMessage(X2UnityActivity.messageHandler
				.obtainMessage(MessageHandler.REMOVE_WEB_MSG));
	}

	/**
	 * The corner coordinates and scale travel with the url in a single WebViewMessage as
	 * LOAD_WEB_MSG.
	 */
	public static void loadWebViewJNI(String url, float tlX, float tlY, float bX, float bY, float scale) {
		Message message = new Message();
		message.what = MessageHandler.LOAD_WEB_MSG;
		message.obj = new MessageHandler.WebViewMessage(url, tlX, tlY, bX, bY, scale);
		X2UnityActivity.messageHandler.sendMessage(message);
	}
	
	/**
	 * The view id travels in arg1 with no obj, so REDIRECT_WEB_MSG carries nothing but an int.
	 */
	public static void webViewRedirectJNI(int viewId) {
		Message message = new Message();
		message.what = MessageHandler.REDIRECT_WEB_MSG;
		message.arg1 = viewId;
		X2UnityActivity.messageHandler.sendMessage(message);
	}

	public static void openTapTapSocialJNI() {
		X2UnityActivity.mainActivity.runOnUiThread(
			new Runnable() {
				public void run() {
					// The target comes from the static TAP_SOCIAL string on X2UnityActivity and is
					// handed to whichever activity handles ACTION_VIEW for it.
					Uri uri = Uri.parse(X2UnityActivity.TAP_SOCIAL);
					X2UnityActivity.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
	}

	public static void openTapTapUpdateJNI() {
		X2UnityActivity.mainActivity.runOnUiThread(
			new Runnable() {
				public void run() {
					// Same as openTapTapSocialJNI, but it uses the TAP_UPDATE string.
					Uri uri = Uri.parse(X2UnityActivity.TAP_UPDATE);
					X2UnityActivity.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
	}

	public static void ntExtendFuncBy163JNI(String keyValue) {
		DALVADEXHelper.getInstance().ntExtendFuncBy163(keyValue);
	}
	
	public static void DRPFReportBy163JNI(String excMsg) {
		
		DALVADEXHelper.getInstance().DRPFReportBy163(excMsg);
	}

	public static void ntSetPropBy163JNI(String key, String value) {
		DALVADEXHelper.getInstance().ntSetPropBy163(key, value);
	}
	
	public static void communityCafeOpenHomeBy163JNI() {
		DALVADEXHelper.getInstance().communityCafeOpenHomeBy163();
	}
	
	public static void communityCafeCloseHomeBy163JNI() {
		DALVADEXHelper.getInstance().communityCafeCloseHomeBy163();
	}

	public static void ntTrackCustomEventJNI(String eventID, String param) {
		// The event id and parameter are logged before forwarding, so the log shows every custom
		// event even if the helper fails.
		Log.d("ntTrackCustomEventJNI, type " + eventID + " arg " + param);
		DALVADEXHelper.getInstance().ntTrackCustomEvent(eventID, param);
	}
	
	public static void ntShowCompactViewBy163JNI(String customID, String customName, boolean isClick) {
		DALVADEXHelper.getInstance().ntShowCompactView(customID, customName, isClick);
	}

	public static String envReviewNicknameJNI(String nickname) {
		return DALVADEXHelper.getInstance().envReviewNickname(nickname);
	}

	public static String envReviewWordsJNI(String text, String poi, String pid) {
		return DALVADEXHelper.getInstance().envReviewWords(text, poi, pid);
	}

	public static void sendMailJNI(String title) {
		X2UnityActivity.mainActivity.sendMail(title);
	}
	
	public static void postBug163JNI(String ntRole, String ntBug) {
		X2UnityActivity.mainActivity.postBug163(ntRole, ntBug);
	}
	
	public static void OpenSurveyUrlBy163JNI(String strUrl) {
		DALVADEXHelper.getInstance().openSurveyUrl(strUrl);
	}

	public static void GMBridgeOpenBy163JNI(String gameUid, String platformId) {
		DALVADEXHelper.getInstance().openGMPage(gameUid, platformId);
	}

	public static void GMBridgeSetGenTokenBy163JNI(String responseData) {
		DALVADEXHelper.getInstance().setGenTokenResponse(responseData);
	}

	public static void GMBridgeCloseBy163JNI() {
		// Closing the GM page is routed to ntDestroy rather than a close call of its own.
		DALVADEXHelper.getInstance().ntDestroy();
	}

	public static void GMBridgeSetRoleBy163JNI(String roleData) {
		DALVADEXHelper.getInstance().setRoleId(roleData);
	}
	
	// Deliberately throws ArrayIndexOutOfBoundsException to test crash reporting
	public static void testJavaExceptionJNI() {
		int[] n = new int[2];
		n[566] = 0;
	}
	
	// Deliberately never returns to test ANR reporting
	@SuppressWarnings("unused")
	public static void testANRJNI() {
		// Each pass wraps the previous array in a new one-element array, and the loop has no exit
		// condition.
		for(Object[] o = null;; o = new Object[] { o });
	}
	
	public static String getNGPushRegIdJNI() {
		return DALVADEXHelper.getInstance().getNGPushRegId();
	}

	public static String getBrandJNI() { return Build.BRAND; }

	/**
	 * Returns "None", "WiFi", "2G", "3G" or "4G". For mobile subtypes not listed in the switch it
	 * returns the raw subtype name.
	 */
	public static String getNetworkTypeJNI() {
		ConnectivityManager connectivityManager = (ConnectivityManager) X2UnityActivity.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// "None" is the starting value for the case where no active network matches.
		String networkType = "None";
		// A null NetworkInfo means there is no active network. A present but unconnected one is
		// treated the same way.
		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			networkType = "None";
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			networkType = "WiFi";
		} else if (activeNetInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
			networkType = "None";
		} else {
			// The subtype name is kept as the fallback answer, and the switch below overwrites it
			// for known subtypes. For example, HSPA becomes "3G" and LTE becomes "4G".
			networkType = activeNetInfo.getSubtypeName();
			switch (activeNetInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE: case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_IDEN: case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_B: case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_EHRPD: case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkType = "4G";
					break;
				default:
					// Unlisted subtypes are matched by name, case-insensitively. "wcdma" therefore
					// becomes "3G", while any other name is returned unchanged.
					if (networkType.equalsIgnoreCase("TD-SCDMA") || networkType.equalsIgnoreCase("WCDMA") || networkType.equalsIgnoreCase("CDMA2000")) {
						networkType = "3G";
					}
					break;
			}
		}

		return networkType;
	}

	public static String getNetworkISPJNI() {
		TelephonyManager manager = (TelephonyManager) X2UnityActivity.mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimOperatorName();
	}

	public static String getModelJNI() {
		return Build.MODEL;
	}

	public static int getOsVerJNI() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSystemBrightnessJNI() {
		int value = 0;
		try {
			// SCREEN_BRIGHTNESS is stored on a 0 to 255 scale. If the setting is absent the
			// exception is printed and 0 is returned.
			value = Settings.System.getInt(X2UnityActivity.mainActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static long getTotalDiskSizeJNI() {
		return MemoryUtil.getTotalDiskSize();
	}

	public static long getDeviceAvailableDiskSizeJNI() {
		return MemoryUtil.getDeviceAvailableDiskSize();
	}

	public static long getTotalMemoryJNI() {
		return MemoryUtil.getTotalMemory();
	}

	public static long getApplicationUsedMemoryJNI() {
		return MemoryUtil.getApplicationUsedMemory();
	}

	public static long getAvailMemoryJNI() {
		return MemoryUtil.getAvailMemory();
	}

	public static String getPkgNameJNI() {
		return X2UnityActivity.mainActivity.getPackageName();
	}

	public static String getBuildModelJNI() {
		// Returns the same Build.MODEL value as getModelJNI.
		return Build.MODEL;
	}
	
	public static void sdkLoginBy163JNI() {
		X2SDKHelper.getInstance().sdkLoginBy163();
	}

	public static void sdkGuestBindBy163JNI() {
		X2SDKHelper.getInstance().sdkGuestBindBy163();
	}
	
	public static void sdkLogoutBy163JNI() {
		X2SDKHelper.getInstance().sdkLogoutBy163();
	}

	public static void managerBy163JNI() {
		DALVADEXHelper.getInstance().opUserManager();
	}

	public static void enterGameServer163JNI(String serverId, String serverName, int roleType, String roleId, int guildType) {
		X2SDKHelper.getInstance().enterGameServer(serverId, serverName, roleType, roleId, guildType);
	}

	/**
	 * The JSON text is forwarded unparsed, and X2SDKHelper interprets it.
	 */
	public static void rechargeBy163JNI(String formatJson) {
		X2SDKHelper.getInstance().rechargeBy163(formatJson);
	}

	public static int sdkHasLogoutBy163JNI() {
		// The comparison with true is redundant; it only maps the boolean to 1 or 0.
		return (X2SDKHelper.getInstance().sdkHasLogoutBy163() == true) ? 1 : 0;
	}

	public static int sdkIsGuestBy163JNI() {
		return (X2SDKHelper.getInstance().sdkIsGuestBy163() == true) ? 1 : 0;
	}

	public static String getPropStr163JNI(String strPropName) {
		return X2SDKHelper.getInstance().getPropStr(strPropName);
	}

	public static String getUniSdkParam163JNI() {
		return X2SDKHelper.getInstance().getUniSdkParam163();
	}

	/**
	 * EXIT_GAME, ON_KEYBACK and PRIMARY_CLIP each pass their JSON string unparsed as obj; parsing
	 * is left to the handler.
	 */
	public static void exitGameJNI(String json) {
		Message msg = new Message();
		msg.what = MessageHandler.EXIT_GAME;
		msg.obj = json;
		X2UnityActivity.messageHandler.sendMessage(msg);
	}

	public static int getEmulatorPropertyJNI() {
		return X2UnityActivity.mainActivity.getEmulatorProperty();
	}

	public static int hasManagerBy163JNI() {
		// Same boolean-to-int mapping as the SDK queries: 1 when a user manager exists, otherwise
		// 0.
		return (DALVADEXHelper.getInstance().hasUserManager() == true) ? 1 : 0;
	}

	public static void onKeyBackJNI(String json) {
		Message msg = new Message();
		msg.what = MessageHandler.ON_KEYBACK;
		msg.obj = json;
		X2UnityActivity.messageHandler.sendMessage(msg);
	}

	public static void setPrimaryClipJNI(String json) {
		Message msg = new Message();
		msg.what = MessageHandler.PRIMARY_CLIP;
		msg.obj = json;
		X2UnityActivity.messageHandler.sendMessage(msg);
	}
}
