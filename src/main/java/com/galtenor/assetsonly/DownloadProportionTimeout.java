package com.galtenor.assetsonly;

import android.content.Intent;

import com.galtenor.assetsonly.log.Logger;

/**
 * Broadcasts proportion -5 as a timeout value when no proportion came within 10 seconds of the
 * request.
 */
class DownloadProportionTimeout implements Runnable {
    @Override
    public void run() {
        Logger.logDebug("LebianSdk", "downloadProportion timeout");
        Intent intent = new Intent("com.galtenor.open.action.downloadProportionInfo");
        intent.setPackage(LebianSdk.appContext.getPackageName());
        intent.putExtra("proportion", -5);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}
