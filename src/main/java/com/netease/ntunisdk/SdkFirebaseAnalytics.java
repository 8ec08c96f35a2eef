/*
 * Bridges the host SDK framework to Firebase Analytics and Remote Config. init obtains both
 * Firebase clients, starts a first fetch-and-activate, and schedules AdvertInitHandler to load the
 * advert module's Firebase class once AdvertMgr reports ready. extendFunc answers JSON requests
 * for remote-config values, the app instance id and user id/properties, and replies through
 * extendFuncCall, immediately or from a Task completion listener. trackCustomEvent flattens event
 * JSON into a Bundle for logEvent, but skips events that the advert module handles once
 * mAdvertReady is set. The fetch state (mConfigLoaded) and the one pending fetch request
 * (mCachedObject with mNeedExtendFuncCallback) are shared between extendFunc and
 * mCompleteListener.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkFirebaseAnalytics extends SdkBase {
    private static final String VER = "1.4";
    private static final String CHANNEL = "firebase_analytics";
    private static final String TAG = "SdkFirebaseAnalytics";
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mRemoteConfig;
    private boolean mAdvertReady = false;
    /**
     * Request JSON from the latest "fetchAndActivate" extendFunc call, kept until
     * mCompleteListener answers it and clears it.
     */
    private JSONObject mCachedObject;
    private boolean mConfigLoaded = false;
    /**
     * Set only by an explicit "fetchAndActivate" request, so the fetch started by init never calls
     * extendFuncCall.
     */
    private boolean mNeedExtendFuncCallback = false;
    /**
     * True only when every step of init finished without throwing; extendFunc and trackCustomEvent
     * refuse to work until then.
     */
    private boolean mFirebaseInited = false;

    /**
     * Shared by both fetch paths. On success it copies every activated value into SdkMgr as a
     * string property. Then, success or not, it answers any pending request with whatever values
     * are active at that point.
     */
    private final OnCompleteListener<Boolean> mCompleteListener = new OnCompleteListener<Boolean>() {
        @Override
        public void onComplete(Task<Boolean> task) {
            if (task.isSuccessful()) {
                // once loaded, the activated values stay valid when a later fetch fails
                mConfigLoaded = true;
                UniSdkUtils.i(TAG, "Config params updated: " + task.getResult());
                UniSdkUtils.i(TAG,mRemoteConfig.getAll()+"");
                UniSdkUtils.i(TAG,mRemoteConfig.getInfo()+"");
                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : mRemoteConfig.getAll().entrySet()) {
                    if (entry.getValue() != null) {
                        SdkMgr.getInst().setPropStr(entry.getKey(), entry.getValue().asString());
                    }
                }
            } else {
                UniSdkUtils.w(TAG,"Fetch failed");
            }
            // If two "fetchAndActivate" requests arrive before a fetch completes, the second has
            // replaced mCachedObject. Only that one gets a reply, from whichever fetch completes
            // first.
            if (mNeedExtendFuncCallback && mCachedObject != null) {
                try {
                    // If this throws, the exception is swallowed and mCachedObject stays set, but
                    // the flag below is still cleared, so that object is never sent.
                    appendResults(mCachedObject, mRemoteConfig.getAll());
                    extendFuncCall(mCachedObject.toString());
                    mCachedObject = null;
                } catch (Exception ignored) {
                }
            }
            mNeedExtendFuncCallback = false;
        }
    };

    public SdkFirebaseAnalytics(Context context) {
        super(context);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        this.setFeature("INNER_MODE_NO_PAY", true);
        this.setFeature("INNER_MODE_ADVERTISING_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener callback) {
        // The callback gets 0 whenever the analytics instance was obtained, even if a later step
        // threw and mFirebaseInited stayed false.
        int errCode = 1;

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(myCtx);
            // Posts the first check 2 seconds later on the main looper; the handler keeps only a
            // weak reference to this object.
            new AdvertInitHandler(this).performDelay();
            mRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A file with this name in the app's external files directory lowers the minimum fetch
            // interval to 60 seconds. Without it the Remote Config default interval applies.
            File breakIntervalFile = new File(myCtx.getExternalFilesDir(null), "firebase_break_interval");
            if (breakIntervalFile.exists()) {
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(60)
                        .build();
                mRemoteConfig.setConfigSettingsAsync(configSettings);
            }
            // This initial fetch only sets mConfigLoaded and SdkMgr properties, because
            // mNeedExtendFuncCallback is still false.
            mRemoteConfig.fetchAndActivate().addOnCompleteListener(mCompleteListener);
            mFirebaseInited = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.finishInit(mFirebaseAnalytics != null ? 0 : errCode);
        }
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /**
     * Account, order, user-info and manager calls are empty. This channel only tracks events and
     * serves remote config.
     */
    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    /**
     * Requests are JSON with "methodId", "channel", an optional "key", "value" and a boolean
     * "force". Parse errors and any exception are swallowed, so a bad request gets no reply.
     */
    @Override
    public void extendFunc(String jsonData) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            final String methodId = jsonObject.optString("methodId");
            final String channel = jsonObject.optString("channel");
            String key = jsonObject.optString("key");
            boolean skipConfigCheck = jsonObject.optBoolean("force");

            // Accepts both this channel's name and plain "firebase"; any other or empty channel is
            // only logged.
            if (!TextUtils.isEmpty(channel) && (channel.equals(this.getChannel()) || channel.equals("firebase"))) {
                if (!mFirebaseInited) {
                    UniSdkUtils.e(TAG, "firebase not init correctly");
                    return;
                }
                // These three methods run before the config-ready check, so they work before any
                // fetch has succeeded.
                if ("getAppInstanceId".equals(methodId)) {
                    getAppInstanceId(jsonObject);
                    return;
                }
                if ("setUserId".equals(methodId)) {
                    String userId = jsonObject.optString("value");
                    if (!TextUtils.isEmpty(userId)) {
                        mFirebaseAnalytics.setUserId(userId);
                    } else {
                        UniSdkUtils.e(TAG, "setUserId value not set");
                    }
                    return;
                }
                if ("fetchAndActivate".equals(methodId)) {
                    // 异步拉取, 结果在回调中返回给游戏
                    mNeedExtendFuncCallback = true;
                    mCachedObject = jsonObject;
                    mRemoteConfig.fetchAndActivate().addOnCompleteListener(mCompleteListener);
                    return;
                }

                // 其他方法, 如果没有成功从远端获取且未强制, 就不处理; setUserProperty does not depend on it
                if (!mConfigLoaded && !skipConfigCheck && !"setUserProperty".equals(methodId)) {
                    UniSdkUtils.w(TAG, "remote config not ready");
                    return;
                }

                // Replies with "result" set to an object holding every active key mapped to its
                // string form.
                if ("getAll".equals(methodId)) {
                    appendResults(jsonObject, mRemoteConfig.getAll());
                    extendFuncCall(jsonObject.toString());
                    return;
                }

                // 后续方法需要key
                if (TextUtils.isEmpty(key)) {
                    UniSdkUtils.w(TAG, "key not pass");
                    return;
                }
                // Each typed getter writes the value twice, under "result" and under the key's own
                // name. For example key "k" with 3 gives "result":3 and "k":3.
                if ("getString".equals(methodId)) {
                    String val = mRemoteConfig.getString(key);
                    jsonObject.putOpt("result", val);
                    jsonObject.putOpt(key, val);
                    extendFuncCall(jsonObject.toString());
                } else if ("getBoolean".equals(methodId)) {
                    boolean val = mRemoteConfig.getBoolean(key);
                    jsonObject.putOpt("result", val);
                    jsonObject.putOpt(key, val);
                    extendFuncCall(jsonObject.toString());
                } else if ("getLong".equals(methodId)) {
                    long val = mRemoteConfig.getLong(key);
                    jsonObject.putOpt("result", val);
                    jsonObject.putOpt(key, val);
                    extendFuncCall(jsonObject.toString());
                } else if ("getDouble".equals(methodId)) {
                    double val = mRemoteConfig.getDouble(key);
                    jsonObject.putOpt("result", val);
                    jsonObject.putOpt(key, val);
                    extendFuncCall(jsonObject.toString());
                } else if ("setUserProperty".equals(methodId)){
                    String value = jsonObject.optString("value");
                    mFirebaseAnalytics.setUserProperty(key, value);
                }
            } else {
                UniSdkUtils.i(TAG, "not for this?");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * The request object is echoed back with "suc" true and "result" holding the id. It gets "suc"
     * false with no result when the task fails or the id is empty.
     */
    private void getAppInstanceId(final JSONObject jsonObject) {
        mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                try {
                    if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                        // 成功
                        jsonObject.putOpt("result", task.getResult());
                        jsonObject.putOpt("suc", true);
                    } else {
                        // 失败
                        jsonObject.putOpt("suc", false);
                    }
                    extendFuncCall(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null values are skipped and all others are converted with asString. Any existing "result" in
     * dst is overwritten.
     */
    private static void appendResults(JSONObject dst, Map<String, FirebaseRemoteConfigValue> res) throws JSONException {
        JSONObject results = new JSONObject();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : res.entrySet()) {
            if (entry.getValue() != null) {
                results.putOpt(entry.getKey(), entry.getValue().asString());
            }
        }
        dst.putOpt("result", results);
    }

    /**
     * Rewrites the event JSON in place. It drops "ad_channel" and lifts the fields of a nested
     * "firebase_analytics" object, then of a nested "firebase" object, to the top level. Lifted
     * fields overwrite same-named top-level keys, so "firebase" wins over "firebase_analytics".
     * For example {"a":1,"firebase":{"a":2,"b":3}} becomes {"a":2,"b":3}. A nested key whose value
     * is not an object is left as it is.
     */
    private static void checkJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            jsonObject.remove("ad_channel");
            for (String key : new String[]{"firebase_analytics", "firebase"}) {
                if (jsonObject.has(key)) {
                    final JSONObject newObj = jsonObject.optJSONObject(key);
                    if (newObj != null) {
                        for (Iterator<String> iterator = newObj.keys(); iterator.hasNext(); ) {
                            final String newKey = iterator.next();
                            jsonObject.putOpt(newKey, newObj.opt(newKey));
                        }
                        jsonObject.remove(key); // 展开后删除嵌套的节点
                    }
                }
            }
        }
    }

    /**
     * Maps each JSON value to the matching Bundle type. A JSON null (JSONObject.NULL) is not Java
     * null, so it reaches the last branch and becomes the string form of that object. If an
     * exception occurs mid-loop, the keys added so far are still returned.
     */
    private static Bundle getParamBundle(JSONObject jsonObject) {
        Bundle paramBundle = new Bundle();
        try {
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object obj = jsonObject.opt(key);
                if (obj == null) {
                    UniSdkUtils.w(TAG, "null value for [" + key + "]");
                } else if (obj instanceof String) {
                    paramBundle.putString(key, (String) obj);
                } else if (obj instanceof Integer) {
                    paramBundle.putInt(key, (Integer) obj);
                } else if (obj instanceof Long) {
                    paramBundle.putLong(key, (Long) obj);
                } else if (obj instanceof Boolean) {
                    paramBundle.putBoolean(key, (Boolean) obj);
                } else if (obj instanceof Double) {
                    paramBundle.putDouble(key, (Double) obj);
                } else if (obj instanceof Float) {
                    paramBundle.putFloat(key, (Float) obj);
                } else if (obj instanceof JSONObject) {
                    // Nested objects are not expanded further; they are logged as their JSON text.
                    paramBundle.putString(key, obj.toString());
                } else if (obj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) obj;
                    // Array elements become strings, so [1,"x",null] becomes {"1","x",""}.
                    final String[] strings = new String[jsonArray.length()];
                    for (int i = 0; i != jsonArray.length(); i++) {
                        final Object newObj = jsonArray.opt(i);
                        if (newObj != null) {
                            strings[i] = newObj.toString();
                        } else {
                            strings[i] = "";
                        }
                    }
                    paramBundle.putStringArray(key, strings);
                } else {
                    paramBundle.putString(key, String.valueOf(obj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramBundle;
    }

    /**
     * A null or empty jsonData logs the event with an empty Bundle. Malformed JSON is caught and
     * the event is dropped.
     */
    @Override
    protected void trackCustomEvent(String event, String jsonData) {
        if (mFirebaseInited && mFirebaseAnalytics != null) {
            UniSdkUtils.i(TAG, "trackCustomEvent: " + event);
            UniSdkUtils.i(TAG, "trackCustomEvent: " + jsonData);
            if (TextUtils.isEmpty(event)) {
                UniSdkUtils.w(TAG, "eventName MUST BE VALID");
                return;
            }
            try {
                Bundle bundle;
                if (!TextUtils.isEmpty(jsonData)) {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // Both skip checks must run before checkJson, which deletes "ad_channel" and
                    // flattens "firebase". They apply only once AdvertInitHandler has set
                    // mAdvertReady. A nested "firebase_analytics" object alone never skips.
                    if (mAdvertReady && jsonObject.has("ad_channel") &&
                            jsonObject.optString("ad_channel", "").contains("firebase")) {
                        UniSdkUtils.i(TAG, "[com.netease.advertSdk.SdkFirebase] included and " +
                                "ad_channel passed [firebase], so not to deal with this event tracking.");
                        return;
                    }
                    if (mAdvertReady && jsonObject.has("firebase") && jsonObject.opt("firebase") instanceof JSONObject) {
                        UniSdkUtils.i(TAG, "[com.netease.advertSdk.SdkFirebase] included and " +
                                "json to [firebase] was passed, so not to deal with this event tracking.");
                        return;
                    }
                    checkJson(jsonObject);
                    bundle = getParamBundle(jsonObject);
                } else {
                    bundle = new Bundle();
                }
                mFirebaseAnalytics.logEvent(event, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UniSdkUtils.e(TAG, getChannel() + " is not init yet!");
        }
    }

    /**
     * Polls every 2 seconds until AdvertMgr exists and its private hasInit flag is true. It then
     * invokes the private initClass through reflection to load the advert module's Firebase class.
     * Each message starts a new background thread for this work, while the delays are posted on
     * the main looper.
     */
    private static final class AdvertInitHandler extends Handler {
        private static final int MAX_RETRY = 5;
        private final WeakReference<SdkFirebaseAnalytics> mRef;
        /**
         * With a starting value of 5, performDelay posts at counts 5 through 0, so there are at
         * most six checks, including the first one from init.
         */
        private int retryCnt = MAX_RETRY;
        private boolean hasInit = false;
        private Field fieldHasInit;
        private Method methodInitClass;

        AdvertInitHandler(SdkFirebaseAnalytics sdk) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(sdk);
        }

        /**
         * The count is decremented even when nothing is posted, so after the last check it keeps
         * falling below zero and no more messages are sent.
         */
        void performDelay() {
            if (retryCnt >= 0) {
                sendEmptyMessageDelayed(0, 2000);
            }
            retryCnt--;
        }

        @Override
        public void handleMessage(Message msg) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Logs the number of the attempt now running. For example, the first run
                        // after init sees retryCnt 4 and prints 5.
                        UniSdkUtils.i(TAG, "try cnt: " + (retryCnt + 1));
                        if (AdvertMgr.getInst() == null) {
                            performDelay();
                            return;
                        }

                        AdvertMgr mgr = AdvertMgr.getInst();

                        // The reflected field and method are looked up once and reused across
                        // retries.
                        if (fieldHasInit == null) {
                            fieldHasInit = AdvertMgr.class.getDeclaredField("hasInit");
                            fieldHasInit.setAccessible(true);
                        }

                        hasInit = (boolean) fieldHasInit.get(mgr);
                        if (!hasInit) {
                            performDelay();
                            return;
                        }

                        if (methodInitClass == null) {
                            methodInitClass = AdvertMgr.class.getDeclaredMethod("initClass", String.class);
                            methodInitClass.setAccessible(true);
                        }
                        methodInitClass.invoke(mgr, "com.netease.advertSdk.SdkFirebase");

                        if (mRef.get() != null) {
                            mRef.get().mAdvertReady = true;
                        }
                    } catch (Throwable e) {
                        UniSdkUtils.w(TAG, "" + e);
                    }
                }
            }).start();
        }
    }
}
