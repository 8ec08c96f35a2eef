/*
 * Small working replacement of the push SDK's inner manager: the registration id of each push
 * channel, kept in the app's preferences; a changed id is broadcast to the app's receiver.
 */
package com.netease.inner.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setRegistrationID(Context context, String channel, String id) {
        SharedPreferences prefs = context.getSharedPreferences("ngpush", Context.MODE_PRIVATE);
        String key = "regid_" + channel;
        if (id == null || id.equals(prefs.getString(key, null))) {
            return;
        }
        prefs.edit().putString(key, id).commit();
        Intent intent = PushClientReceiver.createNewIDIntent();
        intent.putExtra("devid", id);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
