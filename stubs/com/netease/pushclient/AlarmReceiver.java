/*
 * Small working replacement of the push SDK's alarm receiver (com.netease.pushclient), declared in
 * the manifest: when an alarm fires it posts the alarm's title and text as a notification and
 * schedules a repeating alarm again.
 */
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.Crypto;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
    static final String ACTION_ALARM = "com.netease.pushclient.action.ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManagerImpl.context == null) {
            PushManagerImpl.context = context.getApplicationContext();
        }
        String alarmId = intent.getStringExtra(NativePushManager.EXTRA_ALARM_ID);
        JSONObject alarm = NativePushManager.load(alarmId);
        if (alarm == null || !alarm.optBoolean("started")) {
            return;
        }
        long firedAt = alarm.optLong("next");
        PushManagerImpl.post(context, Crypto.getUniqueInteger(alarmId), alarm.optString("title"),
                alarm.optString("text"), "alarm:" + alarmId + ":" + firedAt);
        long next = NativePushManager.nextTime(alarm, Math.max(System.currentTimeMillis(), firedAt));
        String type = alarm.optString("type");
        if ("at".equals(type) || "once".equals(type) || !NativePushManager.startAt(alarmId, next)) {
            NativePushManager.update(alarmId, null, "started", false);
        }
    }
}
