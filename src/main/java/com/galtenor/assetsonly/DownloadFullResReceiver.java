/*
 * Turns the download-result broadcast into one call on IDownloadFullResCallback.
 * LebianSdk.downloadFullRes registers it on the caller's context. It unregisters itself after the
 * first result, whether that result comes from the download side or is the -7 from
 * DownloadFullResTimeout.
 */
package com.galtenor.assetsonly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.log.Logger;

class DownloadFullResReceiver extends BroadcastReceiver {
    final IDownloadFullResCallback callback;
    /**
     * Kept because unregisterReceiver must use the context the receiver was registered on, and the
     * context passed to onReceive need not be that one.
     */
    final Context context;

    DownloadFullResReceiver(IDownloadFullResCallback cb, Context context) {
        callback = cb;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtenor.open.action.downloadResInfo")) {
            try {
                int result = intent.getIntExtra("result", -6);
                Logger.logDebug("LebianSdk", "downloadReceiver result:"+result);
                callback.onDownloadResult(result);
                this.context.unregisterReceiver(this);
            } catch (Exception e) {
                Logger.logDebug("LebianSdk", "LBIGNORE downloadReceiver onReceive");
            }
        }
    }
}
