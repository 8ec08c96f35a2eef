/*
 * Robolectric tests of the push layer: device id and token registration, weekly alarm
 * rescheduling, turning a messaging payload into a notification, and delivering a new token to the
 * receiver. setUp starts the app's providers, builds an activity and inits NgPush with a callback
 * that records each result as "id:code:text" in results. The main looper is idled after each step
 * that posts work, so queued callbacks have run before the assertions. The receiver's log lines,
 * read through ShadowLog under its tag, serve as the trace of what the receiver got.
 */
package com.dalvadex.ng.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.netease.inner.pushclient.firebase.MyFirebaseMessagingService;
import com.netease.pushclient.PushManager;
import com.pelravex.project.x2.AppStart;
import com.pelravex.project.x2.MyPushClientReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private NotificationManager notifications;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        AppStart.startProviders(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The first test expects the first entry here to be "500:0:" followed by the device id.
        NgPush.getInstance().init(activity, (id, code, text) -> results.add(id + ":" + code + ":" + text));
        // Runs whatever init posted to the main thread, so its results are in place before a test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> receiverLogs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyPushClientReceiver.TAG)) {
            logs.add(item.msg);
        }
        return logs;
    }

    private void fireNextAlarm() throws Exception {
        // Gives null, and so a NullPointerException on the next line, when nothing is scheduled;
        // send fires the alarm's PendingIntent, and idling lets the resulting broadcast be handled
        // before the caller checks.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initGivesAStableDeviceIdAndRegistersTheFirebaseToken() throws Exception {
        String devId = PushManager.getDevId();
        assertEquals("500:0:" + devId, results.get(0));
        assertEquals(32, devId.length());
        // A second init must leave the device id unchanged.
        NgPush.getInstance().init(activity, (id, code, text) -> results.add(id + ":" + code + ":" + text));
        assertEquals(devId, PushManager.getDevId());
        // the token made at start reaches the receiver's onGetNewDevId through the messaging service
        AppStart.runStartedServices(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // The second receiver log line is expected to be the regid entry; the whole log list is
        // the failure message, so a failure shows every line.
        assertTrue(receiverLogs().toString(), receiverLogs().get(1).startsWith("regid:"));
    }

    @Test
    public void aWeeklyAlarmIsScheduledAgainAWeekLater() throws Exception {
        NgPush push = NgPush.getInstance();
        push.newAlarm("weekly", "Boss", "raid", "");
        push.setAlarmTime("weekly", 20, 0, 0, "");
        // Day 3 is expected to mean Wednesday, as the Calendar check below confirms.
        assertTrue(push.setWeekRepeat("weekly", 3));
        assertTrue(push.startAlarm("weekly"));
        long first = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(first);
        assertEquals(java.util.Calendar.WEDNESDAY, calendar.get(java.util.Calendar.DAY_OF_WEEK));
        assertEquals(20, calendar.get(java.util.Calendar.HOUR_OF_DAY));
        fireNextAlarm();
        // 7 × 24 × 3600 × 1000 = 604800000 ms, exactly one week after the first trigger; the long
        // literal keeps the sum in long arithmetic.
        assertEquals(first + 7L * 24 * 3600 * 1000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aPushMessageEndsInANotification() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Event");
        data.put("msg", "Double drops today");
        data.put("reqid", "r-1");
        // The payload carries title, msg and reqid; reqid is matched later in the sent receipts.
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Double drops today", shadowOf(posted.get(0)).getContentText().toString());
        // no notify_id: id 0
        assertTrue(receiverLogs().toString(), receiverLogs().toString().contains("notifyid=0"));
        // the version code is over 31, so the receipt is reported
        assertTrue(com.netease.pushclient.UploadUtil.getSentRequests().toString().contains("\"reqId\":\"r-1\""));
    }

    @Test
    public void aNewTokenReachesOnGetNewDevId() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-42");
        shadowOf(Looper.getMainLooper()).idle();
        // A frequency of exactly 1 checks that the token reaches the receiver once and is not
        // logged twice.
        assertEquals(1, java.util.Collections.frequency(receiverLogs(), "regid:token-42"));
    }
}
