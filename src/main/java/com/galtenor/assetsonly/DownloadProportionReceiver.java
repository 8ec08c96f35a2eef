/*
 * Relays download progress broadcasts to the IDownloadProportionCallback passed to
 * LebianSdk.getDownloadProportion. That method registers a receiver only when the broadcast path
 * is available, and it also posts DownloadProportionTimeout, whose -5 arrives through this same
 * receiver.
 */
package com.galtenor.assetsonly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.log.Logger;

/**
 * Stays registered and forwards every proportion broadcast; a missing value is reported as -2. The
 * first one cancels the 10-second timeout.
 */
class DownloadProportionReceiver extends BroadcastReceiver {
    final IDownloadProportionCallback callback;

    DownloadProportionReceiver(IDownloadProportionCallback cb) {
        callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtenor.open.action.downloadProportionInfo")) {
            try {
                int proportion = intent.getIntExtra("proportion", -2);
                Logger.logDebug("LebianSdk", "downloadProportionReceiver proportion:"+proportion);
                // Removed before the callback runs, so a slow or throwing callback cannot leave
                // the timeout pending after a real value. Once it is removed, later broadcasts
                // make this call a no-op.
                LebianSdk.mainHandler.removeCallbacks(LebianSdk.downloadProportionTimeout);
                callback.onDownloadProportion(proportion);
            } catch (Exception e) {
                Logger.logDebug("LebianSdk", "LBIGNORE downloadProportionReceiver onReceive");
            }
        }
    }
}
