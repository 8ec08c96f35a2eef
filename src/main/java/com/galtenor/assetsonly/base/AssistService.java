/*
 * Carries out one forwarding step for each start command. The int extra "method" picks whether the
 * Intent in the "param" extra is started as an activity (1), started as a service through BaseUtil
 * (2), or sent as a broadcast (3). Binding returns an AssistBinder that exposes no calls.
 */
package com.galtenor.assetsonly.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galtenor.assetsonly.log.Logger;

public class AssistService extends Service {
    private static final String TAG = "AssistService";

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug(TAG, "onBind");
        // The same binder instance is returned for every bind, since it is created once with the
        // service.
        return binder;
    }

    private AssistBinder binder = new AssistBinder();
    public class AssistBinder extends Binder {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand");
        try {
            // Any other value, including a missing extra that reads as 0, does nothing but log. An
            // exception in any branch skips the "method=" log.
            int method = intent.getIntExtra("method", 0);
            switch (method) {
                case 1:
                    //启动activity
                    Intent start = intent.getParcelableExtra("param");
                    startActivity(start);
                    break;
                case 2:
                    //启动服务
                    Intent startService = intent.getParcelableExtra("param");
                    BaseUtil.startService(startService, this);
                    break;
                case 3:
                    //发送广播
                    Intent sendBroadcast = intent.getParcelableExtra("param");
                    sendBroadcast(sendBroadcast);
                    break;
                default:
                    break;
            }
            Logger.logDebug(TAG, "method=" + method);
        } catch (Exception e) {
        }
        // START_NOT_STICKY means the system does not recreate the service to redeliver this
        // command if the process is killed.
        return START_NOT_STICKY;
    }
}
