/*
 * Starts services with each intent marked by a boolean extra. On devices whose manufacturer
 * matches one fixed name, the start is posted to the main looper; elsewhere it runs directly. The
 * shared instance is created lazily with double-checked locking, so only the first caller's
 * Context is kept.
 */
package com.galtenor.assetsonly.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ServiceLauncher {
    /**
     * volatile makes the double-checked creation publish a fully built instance.
     */
    private static volatile ServiceLauncher instance;
    Context context;
    private Handler handler;
    private boolean isHuawei;

    public ServiceLauncher(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        // The manufacturer is compared case-insensitively and checked only once, when the instance
        // is built.
        isHuawei = "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static ServiceLauncher getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceLauncher.class) {
                if (instance == null) {
                    instance = new ServiceLauncher(context);
                }
            }
        }
        return instance;
    }

    public void startService(Intent intent) {
        // The extra is added before dispatch, so both paths see it.
        intent.putExtra("extra.lbsdk.hostintent", true);
        if (!isHuawei) {
            BaseUtil.startService(intent, context);
        } else {
            // on Huawei devices the service is started from the main thread
            this.handler.post(new ServiceStartRunnable(this, intent));
        }
    }
}
