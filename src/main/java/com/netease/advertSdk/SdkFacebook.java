package com.netease.advertSdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.advertSdk.base.JsonUtils;

public class SdkFacebook {

    private static AppEventsLogger sLogger = null;
    private static Context sContext = null;

    private static final String TAG = "AdvertFacebook";

    // init facebook,like sdk init, must invoked
    public static void init(Context context) {
        Log.d(TAG, "init");

        sContext = context;
        String isDebug = AdvertMgr.getInst().getPropStr("DEBUG_MODE");
        Log.d(TAG, "isDebug=" + isDebug);
        // Only the exact string "1" turns on debug logging; null or any other value leaves it off.
        if ("1".equals(isDebug))
        {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        // Every logging method except onResume and onPause uses sLogger unchecked, so init must
        // run first.
        sLogger = AppEventsLogger.newLogger(context);
    }

    /**
     * Logging arbitrary events
     * @param eventName 事件名称
     * @param valueToSumStr 用作总计的值
     * @param parameters 参数
     *
     */
    public static void logEvent(String eventName, String valueToSumStr, Bundle parameters) {
        Log.d(TAG, "logEvent");
        Log.d(TAG, "eventName:" + eventName);
        Log.d(TAG, "eventValue:" + valueToSumStr);
        if (parameters != null) {
            Log.d(TAG, "bundle:" + parameters.toString());
        }
        // 如果没有传parameter，交易参数由json字符串传入
        if (parameters == null && JsonUtils.isJson(valueToSumStr)) {
            Bundle bundle = JsonUtils.jsonStringToBundle(valueToSumStr);
            Double valueToSum = 0.0;
            // Values sent in the JSON string arrive as strings; a non-numeric FB_VALUE2SUM falls
            // back to 0.0, as in the other branch.
            if (bundle.containsKey("FB_VALUE2SUM")) {
                try {
                    valueToSum = Double.valueOf(bundle.getString("FB_VALUE2SUM"));
                } catch (NumberFormatException e) {
                }
            }
            // FB_VALUE2SUM is taken out before sending, so it goes as the sum value and not also
            // as a parameter.
            sLogger.logEvent(eventName, valueToSum, delValue2Sum(bundle));
        } else {
            // 如果parameter被传入,valueToSumStr只能被当数字处理，所以要检查是否为可以转化为double
            double valueToSum = 0.0;
            try {
                // A null or non-numeric string falls back to 0.0, for example "abc" logs a sum of
                // 0.
                valueToSum = Double.parseDouble(valueToSumStr);
            } catch (NumberFormatException e) {

            }
            sLogger.logEvent(eventName, valueToSum, parameters);
        }
    }

    /**
     * 删除Bundle中的 FB_VALUE2SUM
     * @param parameters 待处理的参数
     * @return 删除后的参数
     */
    private static Bundle delValue2Sum(Bundle parameters) {
        // Changes the given Bundle in place and returns it.
        if (parameters.containsKey("FB_VALUE2SUM")) {
            parameters.remove("FB_VALUE2SUM");
        }
        return parameters;
    }

    //记录角色级别
    public static void handleLevel(String level) {
        Log.d(TAG, "handleLevel:" + level);
        Bundle params = new Bundle();
        params.putString("fb_level", level); // fb_level 标记级别的方式必须这样写
         sLogger.logEvent("fb_mobile_level_achieved", 0, params);
    }

    //激活
    public static void handleActivate() {
        Log.d(TAG, "handleActivate");
         sLogger.logEvent("fb_mobile_activate_app",0, null);
    }

    /**
     * 用户注册事件
     * @param params 用户注册事件为需要上送的数据
     */
    public static void handleRegistration(Bundle params) {
        Log.d(TAG, "handleRegistration");
        sLogger.logEvent("fb_mobile_complete_registration", 0, params);
    }

    /**
     * 表示交易事件上传
     * @param price 表示交易的金额
     * @param params 交易事件上传时上送的数据
     */
    public static void handlePurchase(Double price, Bundle params) {
        Log.d(TAG, "handlePurchase");
        sLogger.logEvent("fb_mobile_purchase", price, params);
    }

    /**
     * activity status
     */
    public static void onResume() {
        Log.d(TAG, "onResume");
        if (sLogger != null) {
            sLogger.logEvent("fb_mobile_activate_app",0, null);
        }
    }

    /**
     * activity status
     */
    public static void onPause() {
        Log.d(TAG, "onPause");
        if (sLogger != null) {
            sLogger.logEvent("fb_mobile_deactivate_app",0, null);
        }
    }
}
