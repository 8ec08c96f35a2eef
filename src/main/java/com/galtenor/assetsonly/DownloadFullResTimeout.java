/*
 * Posted by LebianSdk.downloadFullRes to run 10 seconds later unless removed. It broadcasts result
 * -7 to this app's own package through LebianSdk.appContext, so a waiting DownloadFullResReceiver
 * reports -7.
 */
package com.galtenor.assetsonly;

import android.content.Intent;

import com.galtenor.assetsonly.log.Logger;

class DownloadFullResTimeout implements Runnable {
    @Override
    public void run() {
        Logger.logDebug("LebianSdk", "downloadFullRes timeout");
        Intent intent = new Intent("com.galtenor.open.action.downloadResInfo");
        intent.setPackage(LebianSdk.appContext.getPackageName());
        intent.putExtra("result", -7);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}
