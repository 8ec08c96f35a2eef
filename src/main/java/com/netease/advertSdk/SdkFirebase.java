/*
 * Forwards custom analytics events to Firebase Analytics: init stores the context and fetches the
 * FirebaseAnalytics instance, and handleCustomEvent turns a JSON parameter string into a Bundle
 * before logging it under the given event name.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.advertSdk.base.JsonUtils;

public class SdkFirebase {
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Context ctx;
    private static final String TAG = "AdvertFirebase";

    public SdkFirebase() {
    }

    public static void init(Context mctx) {
        ctx = mctx;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    public static void handleCustomEvent(String eventName, String params) {
        Log.d(TAG, "handleCustomEvent");
        if (null == mFirebaseAnalytics) {
            Log.e(TAG, "mFirebaseAnalytics is null, reinit");
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        }
        // A params string that isn't JSON drops the whole event; it is not logged without
        // parameters.
        if (!JsonUtils.isJson(params)) {
            Log.e(TAG, "params is not jsonStr");
            return;
        }
        mFirebaseAnalytics.logEvent(eventName, JsonUtils.jsonStringToBundle(params));

    }
}
