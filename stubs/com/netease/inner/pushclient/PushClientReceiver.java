/*
 * Small working replacement of the push SDK's inner receiver helpers: the broadcasts that
 * com.netease.pushclient.PushClientReceiver receives.
 */
package com.netease.inner.pushclient;

import android.content.Intent;

public final class PushClientReceiver {
    private PushClientReceiver() {
    }

    public static Intent createMessageIntent() {
        return new Intent(com.netease.pushclient.PushClientReceiver.ACTION_MESSAGE);
    }

    public static Intent createNewIDIntent() {
        return new Intent(com.netease.pushclient.PushClientReceiver.ACTION_NEW_ID);
    }
}
