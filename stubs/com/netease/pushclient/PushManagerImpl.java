/*
 * Small working replacement of the push SDK's core (com.netease.pushclient): the project, the
 * notification switches and the posting of a notification through NotificationManager.
 */
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class PushManagerImpl {
    public static final String CHANNEL_ID = "ngpush";
    public static String project = "";

    static Context context;
    static boolean sound = true;
    static boolean vibrate = true;
    static boolean repeatProtect = false;
    static int startedActivities = 0;
    private static String lastPosted = null;

    private PushManagerImpl() {
    }

    /** Whether the user lets the app post notifications. */
    public static boolean checkNotifySetting() {
        if (context == null) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    static boolean isInFront() {
        return startedActivities > 0;
    }

    /**
     * Posts a notification with the sound and vibration switches; with repeat protection on, the
     * same key is posted only once in a row.
     */
    static synchronized void post(Context ctx, int id, String title, String text, String key) {
        if (repeatProtect && key != null && key.equals(lastPosted)) {
            return;
        }
        lastPosted = key;
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        int icon = ctx.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", ctx.getPackageName());
        int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(defaults)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
