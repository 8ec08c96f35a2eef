/*
 * Small working replacement of the push SDK's entry point (com.netease.pushclient.PushManager):
 * the device id is made once and kept in the app's preferences; startService registers the
 * Firebase channel; the sound, vibration and repeat switches are used when a notification is
 * posted.
 */
package com.netease.pushclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.netease.inner.pushclient.firebase.PushClient;

import java.util.UUID;

public final class PushManager {
    static final String PREFS = "ngpush";

    public interface PushManagerCallback {
        void onInitFailed(String errorMsg);

        void onInitSuccess();
    }

    private PushManager() {
    }

    public static void init(Activity activity, PushManagerCallback callback) {
        if (activity == null) {
            callback.onInitFailed("activity is null");
            return;
        }
        Context context = activity.getApplicationContext();
        PushManagerImpl.context = context;
        PushManagerImpl.project = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("devid", null) == null
                && !prefs.edit().putString("devid", UUID.randomUUID().toString().replace("-", "")).commit()) {
            callback.onInitFailed("device id not stored");
            return;
        }
        callback.onInitSuccess();
    }

    /** Registers the Firebase channel. */
    public static void startService() {
        if (PushManagerImpl.context != null) {
            PushClient.registerPush(PushManagerImpl.context);
        }
    }

    /** Follows the app's activities, so that a message is not shown while the game is in front. */
    public static void applicationLifeListen(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                PushManagerImpl.startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                PushManagerImpl.startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void enableSound(boolean on) {
        PushManagerImpl.sound = on;
    }

    public static void enableVibrate(boolean on) {
        PushManagerImpl.vibrate = on;
    }

    public static void enableRepeatProtect(boolean on) {
        PushManagerImpl.repeatProtect = on;
    }

    /** The device id, or "" before init. */
    public static String getDevId() {
        if (PushManagerImpl.context == null) {
            return "";
        }
        return PushManagerImpl.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("devid", "");
    }
}
