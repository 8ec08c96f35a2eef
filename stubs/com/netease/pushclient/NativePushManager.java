/*
 * Small working replacement of the push SDK's local alarms (com.netease.pushclient): alarms are
 * kept in the app's preferences and scheduled through AlarmManager; AlarmReceiver posts the
 * alarm's notification when it fires and schedules a repeating alarm again. Every call answers
 * false for an unknown alarm id.
 *
 * Times: setAlarmTime sets the time of day (a daily alarm unless a week or month repeat is set);
 * setOnce fires once at the next such time; setOnceLater fires once the given minutes later;
 * setOnceUnixtime fires once at a unix time in seconds; setWeekRepeat takes a weekday, 1 Monday
 * to 7 Sunday; setMonthRepeat a day of the month; setMonthRepeatBackwards a day counted from the
 * month's end, 1 being the last day.
 */
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class NativePushManager {
    static final String PREFS = "ngpush_alarms";
    static final String EXTRA_ALARM_ID = "alarm_id";

    private NativePushManager() {
    }

    private static SharedPreferences prefs() {
        return PushManagerImpl.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static JSONObject load(String alarmId) {
        if (PushManagerImpl.context == null || alarmId == null) {
            return null;
        }
        String text = prefs().getString(alarmId, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean save(String alarmId, JSONObject alarm) {
        return prefs().edit().putString(alarmId, alarm.toString()).commit();
    }

    /** Changes one alarm; false for an unknown id. */
    static boolean update(String alarmId, String type, Object... keyValues) {
        JSONObject alarm = load(alarmId);
        if (alarm == null) {
            return false;
        }
        try {
            if (type != null) {
                alarm.put("type", type);
            }
            for (int i = 0; i < keyValues.length; i += 2) {
                alarm.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            return false;
        }
        return save(alarmId, alarm);
    }

    public static String[] getAllAlarms() {
        if (PushManagerImpl.context == null) {
            return new String[0];
        }
        return prefs().getAll().keySet().toArray(new String[0]);
    }

    public static boolean newAlarm(String alarmId, String title, String text, String ext) {
        if (PushManagerImpl.context == null || alarmId == null) {
            return false;
        }
        JSONObject alarm = new JSONObject();
        try {
            alarm.put("id", alarmId).put("title", title).put("text", text).put("ext", ext).put("type", "none")
                    .put("hour", 0).put("minute", 0).put("second", 0).put("started", false);
        } catch (JSONException e) {
            return false;
        }
        return save(alarmId, alarm);
    }

    public static boolean setAlarmTime(String alarmId, int hour, int minute, int second, String ext) {
        JSONObject alarm = load(alarmId);
        String type = alarm != null && "none".equals(alarm.optString("type")) ? "daily" : null;
        return update(alarmId, type, "hour", hour, "minute", minute, "second", second, "ext",
                ext == null || ext.isEmpty() ? (alarm == null ? "" : alarm.optString("ext")) : ext);
    }

    public static boolean setOnce(String alarmId, int hour, int minute, int second) {
        return update(alarmId, "once", "hour", hour, "minute", minute, "second", second);
    }

    public static boolean setOnceLater(String alarmId, int minutes) {
        return update(alarmId, "at", "at", System.currentTimeMillis() + minutes * 60_000L);
    }

    public static boolean setOnceUnixtime(String alarmId, long unixTime) {
        return update(alarmId, "at", "at", unixTime * 1000L);
    }

    public static boolean setWeekRepeat(String alarmId, int weekday) {
        return update(alarmId, "week", "day", weekday);
    }

    public static boolean setMonthRepeat(String alarmId, int day) {
        return update(alarmId, "month", "day", day);
    }

    public static boolean setMonthRepeatBackwards(String alarmId, int day) {
        return update(alarmId, "monthBack", "day", day);
    }

    /** Schedules the alarm at its next time; false for an unknown id or one with no time. */
    public static boolean startAlarm(String alarmId) {
        JSONObject alarm = load(alarmId);
        if (alarm == null || "none".equals(alarm.optString("type"))) {
            return false;
        }
        return startAt(alarmId, nextTime(alarm, System.currentTimeMillis()));
    }

    static boolean startAt(String alarmId, long when) {
        if (when < 0) {
            return false;
        }
        AlarmManager manager = (AlarmManager) PushManagerImpl.context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent(alarmId));
        return update(alarmId, null, "started", true, "next", when);
    }

    private static PendingIntent pendingIntent(String alarmId) {
        Intent intent = new Intent(PushManagerImpl.context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.ACTION_ALARM + "." + alarmId);
        intent.putExtra(EXTRA_ALARM_ID, alarmId);
        return PendingIntent.getBroadcast(PushManagerImpl.context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void cancel(String alarmId) {
        AlarmManager manager = (AlarmManager) PushManagerImpl.context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent(alarmId));
    }

    public static boolean removeAlarm(String alarmId) {
        if (load(alarmId) == null) {
            return false;
        }
        cancel(alarmId);
        return prefs().edit().remove(alarmId).commit();
    }

    public static boolean removeAllAlarms() {
        if (PushManagerImpl.context == null) {
            return false;
        }
        for (String alarmId : getAllAlarms()) {
            cancel(alarmId);
        }
        return prefs().edit().clear().commit();
    }

    /**
     * Stops the started alarms whose id or whose text (the category) is the given one; they are
     * kept and can be started again. False when none matched.
     */
    public static boolean stopPush(String id) {
        List<String> stopped = new ArrayList<String>();
        for (String alarmId : getAllAlarms()) {
            JSONObject alarm = load(alarmId);
            if (alarm != null && (alarmId.equals(id) || String.valueOf(id).equals(alarm.optString("text")))) {
                cancel(alarmId);
                update(alarmId, null, "started", false);
                stopped.add(alarmId);
            }
        }
        return !stopped.isEmpty();
    }

    /** The alarm's next time after now, in milliseconds, or -1 when it has none. */
    static long nextTime(JSONObject alarm, long now) {
        String type = alarm.optString("type");
        if ("at".equals(type)) {
            long at = alarm.optLong("at");
            return at > now ? at : -1;
        }
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now);
        next.set(Calendar.HOUR_OF_DAY, alarm.optInt("hour"));
        next.set(Calendar.MINUTE, alarm.optInt("minute"));
        next.set(Calendar.SECOND, alarm.optInt("second"));
        next.set(Calendar.MILLISECOND, 0);
        int day = alarm.optInt("day");
        for (int i = 0; i < 400; i++) {
            if (next.getTimeInMillis() > now && matches(type, day, next)) {
                return next.getTimeInMillis();
            }
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return -1;
    }

    private static boolean matches(String type, int day, Calendar when) {
        switch (type) {
            case "week":
                // Calendar counts Sunday as 1; here Monday is 1 and Sunday 7.
                return (when.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 == day;
            case "month":
                return when.get(Calendar.DAY_OF_MONTH) == day;
            case "monthBack":
                return when.getActualMaximum(Calendar.DAY_OF_MONTH) - when.get(Calendar.DAY_OF_MONTH) + 1 == day;
            default:
                return true;
        }
    }
}
