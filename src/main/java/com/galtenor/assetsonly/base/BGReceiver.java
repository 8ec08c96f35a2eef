/*
 * Starts BaseService in response to broadcasts and passes the received Intent along. Connectivity
 * broadcasts are debounced: each one replaces the stored intent and context and restarts a
 * 3-second delay, so a burst of them on one receiver instance leads to a single start with the
 * latest intent. Nothing happens inside a plugin environment or when the USE_LEBIAN setting is
 * false.
 */
package com.galtenor.assetsonly.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.galtenor.assetsonly.log.Logger;
import com.galtenor.assetsonly.log.SystemUtil;

/**
 * 收到广播后在后台启动BaseService。
 */
public class BGReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();

    /**
     * Reads the context and pendingIntent fields when it runs, so it uses the values stored by the
     * most recent connectivity broadcast.
     */
    private Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            BGReceiver.this.startBaseService(context, pendingIntent);
        }
    };

    Intent pendingIntent;
    Context context;

    final void startBaseService(Context context, Intent intent) {
        try {

            Logger.logDebug("BGReceiver", "BGReceiver " + intent.getAction());
            Intent startService = new Intent(context, BaseService.class);
            // BaseService receives the value 2 under "from" and the original broadcast under
            // "intent". A failure to start is only logged.
            startService.putExtra("from", 2);
            startService.putExtra("intent", intent);
            BaseUtil.startService(startService, context);
        } catch (Exception e) {
            Logger.logDebug("BGReceiver", "startService e=" + e);
        }
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        if (SystemUtil.isPluginEnvironment()) {
            return;
        }
        if (intent != null && intent.getAction() != null) {
            if (!SettingsAccessor.getBooleanSetting(context, "USE_LEBIAN", true)) {
                return;
            }

            // Every action except a connectivity change starts the service right away.
            if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                startBaseService(context, intent);
            } else {
                pendingIntent = intent;
                this.context = context;
                // Removing the queued task before posting keeps at most one delayed start pending
                // on this receiver's handler.
                handler.removeCallbacks(delayedTask);
                handler.postDelayed(delayedTask, 3000);
            }
        }
    }
}
