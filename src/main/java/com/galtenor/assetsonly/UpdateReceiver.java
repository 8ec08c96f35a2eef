/*
 * Hands the update-check result from the broadcast to the IQueryUpdateCallback given to
 * LebianSdk.queryUpdate. It then cancels the pending QueryUpdateTimeout and unregisters itself, so
 * each receiver reports once.
 */
package com.galtenor.assetsonly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.log.Logger;

class UpdateReceiver extends BroadcastReceiver {
    final IQueryUpdateCallback callback;

    UpdateReceiver(IQueryUpdateCallback cb) {
        callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtenor.open.action.updateInfo")) {
            try {
                // A broadcast without a result extra is reported as 1.
                int result = intent.getIntExtra("result", 1);
                Logger.logDebug("LebianSdk", "updateReceiver result:"+result);
                callback.onUpdateResult(result);
                LebianSdk.mainHandler.removeCallbacks(LebianSdk.queryUpdateTimeout);
                // Unregisters through LebianSdk.appContext, the context that queryUpdate
                // registered it on.
                LebianSdk.appContext.unregisterReceiver(this);
            } catch (Exception e) {
                Logger.logDebug("LebianSdk", "LBIGNORE updateReceiver onReceive");
            }
        }
    }
};
