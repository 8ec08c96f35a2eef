/*
 * Posted by LebianSdk.queryUpdate to run 10 seconds later unless UpdateReceiver removes it. It
 * broadcasts result 2 on the update action to this app's package, so a waiting UpdateReceiver
 * reports 2 as the outcome.
 */
package com.galtenor.assetsonly;

import android.content.Intent;

import com.galtenor.assetsonly.log.Logger;

class QueryUpdateTimeout implements Runnable {
    @Override
    public void run() {
        Logger.logDebug("LebianSdk", "queryUpdate timeout");
        Intent intent = new Intent("com.galtenor.open.action.updateInfo");
        intent.setPackage(LebianSdk.appContext.getPackageName());
        intent.putExtra("result", 2);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}
