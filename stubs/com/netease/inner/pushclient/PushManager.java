/*
 * Small working replacement of the push SDK's inner manager: the registration id of each push
 * channel, kept in the app's preferences.
 */
package com.netease.inner.pushclient;

import android.content.Context;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setRegistrationID(Context context, String channel, String id) {
        if (id != null) {
            context.getSharedPreferences("ngpush", Context.MODE_PRIVATE).edit().putString("regid_" + channel, id).commit();
        }
    }
}
