/*
 * Starts FCM registration by reading the current token and recording it through PushManager under
 * the "fcm" channel.
 */
package com.netease.inner.pushclient.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.netease.inner.pushclient.PushManager;
import com.netease.ntunisdk.base.PatchPlaceholder;
import com.netease.push.utils.PushLog;

public class PushClient{
    private static final String TAG = "NGPush_" + "Firebase_" +PushClient.class.getSimpleName();

    private void patchPlaceholder(){
        PushLog.i(TAG, PatchPlaceholder.class.getSimpleName());
    }

    public PushClient() {
        PushLog.i(TAG, "PushClient constructed");
    }

    /**
     * The token is read synchronously and passed on as is, even if none has been issued yet.
     */
    public static void registerPush(Context ctx) {
        PushLog.i(TAG, String.format("registerPush"));
        String token = FirebaseInstanceId.getInstance().getToken();
        PushLog.d(TAG, "FirebaseInstanceId.getInstance().getToken()=" + token);
        PushManager.getInstance().setRegistrationID(ctx, "fcm", token);
    }


}
