package com.pelravex.project.x2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command: launches the game under Robolectric the way Android starts it (the
 * Application, the providers of the main process, then X2UnityActivity created and resumed),
 * with the local stand-in servers (update, auth) up, and then plays the engine's part: each line
 * of standard input, "methodNameJNI arg1 arg2 ...", calls X2JniHelper's static method of that name with the
 * arguments converted to its parameter types, runs the main looper and the started services,
 * and prints the return value. The main looper's clock follows the real time, due alarms fire,
 * and what a device would show (toasts, other apps' pages, notifications, vibrations, the
 * clipboard) is printed a line each. End of input, or the game finishing its activity, ends it.
 * Arguments are separated by spaces; one with spaces is written in double quotes (a word that does
 * not start with a quote, such as JSON, is taken as it is).
 */
@RunWith(RobolectricTestRunner.class)
public class GameSession extends GameTestBase {
    /**
     * Queued by the reader after the last input line. It is compared by identity, so no input line
     * can be taken for it.
     */
    private static final Object END = new Object();
    /**
     * The toasts, notifications and vibration attributes already printed. The set goes by
     * identity, so an equal but new object still prints once.
     */
    private static final Set<Object> SHOWN = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * System.nanoTime at the last catch-up; device() moves the main looper on by the real time
     * since then.
     */
    private static long clock;

    /**
     * Runs play() through JUnit so that Robolectric's runner builds the Android environment.
     * Failure traces go to standard error, and the exit code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        org.junit.runner.Result result = core.run(GameSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Prints only the first item's text of each new primary clip.
        clipboard.addPrimaryClipChangedListener(() ->
                System.out.println("Clipboard \"" + clipboard.getPrimaryClip().getItemAt(0).getText() + "\""));
        // Starts the clock now. Otherwise the first catch-up would move the looper on by the
        // distance from the arbitrary origin of nanoTime.
        clock = System.nanoTime();
        settle(app);
        System.out.println("X2 started; type engine calls, e.g. getPkgNameJNI");

        final LinkedBlockingQueue<Object> lines = new LinkedBlockingQueue<>();
        // Reads input on its own thread so the loop below keeps the looper and alarms going while
        // no line comes. It is a daemon, so a readLine that is still blocked does not keep the JVM
        // alive.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after end of input or a read error. The queue is unbounded, so add never
            // blocks here.
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (!activity.isFinishing()) {
            // The 50 ms timeout keeps the device stepping about 20 times a second while the input
            // is idle.
            Object line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == END) {
                break;
            }
            // Blank lines count as waiting time, not as calls.
            if (line != null && !line.toString().trim().isEmpty()) {
                System.out.println("=> " + call(line.toString().trim()));
                settle(app);
            } else {
                step(app);
            }
        }
        updateServer.stop();
        auth.stop();
        controller.get().finish();
        // the finishing activity's onDestroy ends the process, as on a device
        controller.pause().stop().destroy();
    }

    /**
     * Lets the posted messages, the started services and their background work run, and opens the
     * game's own screens that it started (the login screens).
     */
    private static void settle(Application app) throws Exception {
        // Six passes with 50 ms sleeps give background threads about 300 ms of real time to post
        // their results. The last device pass then prints what they produced.
        for (int i = 0; i < 6; i++) {
            step(app);
            Thread.sleep(50);
        }
        device(app);
    }

    /** One pass: the device, the started services, then the next started activity opened or printed. */
    private static void step(Application app) throws Exception {
        device(app);
        AppStart.runStartedServices(app);
        // Activities of the game's own package are created and resumed with the started intent.
        // Others, such as a browser or a share chooser, are only printed.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null && started.getComponent() != null
                && app.getPackageName().equals(started.getComponent().getPackageName())) {
            Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup();
        } else if (started != null) {
            System.out.println("Started " + describe(started));
        }
    }

    /**
     * Plays the device: the main looper's clock catches up with the real time and runs what fell
     * due, due alarms fire, and new toasts, notifications and vibrations are printed.
     */
    private static void device(Application app) {
        long now = System.nanoTime();
        // Delayed messages fall due after the same time as on a device: a 50 ms sleep moves the
        // looper on by about 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // RTC alarms count in wall-clock time, the others in elapsedRealtime.
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
        // Runs in this same pass what the fired alarms posted.
        shadowOf(Looper.getMainLooper()).idle();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // getShownToasts keeps every toast ever shown; only new ones print.
            if (SHOWN.add(toast)) {
                System.out.println("Toast \"" + ReflectionHelpers.getField(Shadow.extract(toast), "text") + "\"");
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            // Keyed by the Notification object, so one posted again under the same id prints only
            // if it is a new object.
            if (SHOWN.add(posted.getNotification())) {
                StringBuilder line = new StringBuilder("Notification " + posted.getId());
                for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
                    CharSequence text = posted.getNotification().extras.getCharSequence(key);
                    // A missing title or text adds nothing, which gives for example just
                    // "Notification 7".
                    line.append(text == null ? "" : " \"" + text + "\"");
                }
                System.out.println(line);
            }
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        Object vibration = shadowOf(vibrator).getVibrationAttributesFromLastVibration();
        // Each vibration gives a new attributes object, so it prints once; the duration is that of
        // the last vibration.
        if (vibration != null && SHOWN.add(vibration)) {
            System.out.println("Vibrate " + shadowOf(vibrator).getMilliseconds() + " ms");
        }
    }

    /** An intent as a line: action, data and type, and for a chooser the intent inside and its text. */
    private static String describe(Intent intent) {
        StringBuilder line = new StringBuilder("Intent {");
        if (intent.getAction() != null) {
            line.append(" act=").append(intent.getAction());
        }
        if (intent.getDataString() != null) {
            line.append(" dat=").append(intent.getDataString());
        }
        if (intent.getType() != null) {
            line.append(" typ=").append(intent.getType());
        }
        line.append(" }");
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            // Recurses into a chooser's wrapped intent.
            line.append(" with ").append(describe(inner));
        }
        if (intent.getCharSequenceExtra(Intent.EXTRA_TEXT) != null) {
            line.append(" \"").append(intent.getCharSequenceExtra(Intent.EXTRA_TEXT)).append('"');
        }
        return line.toString();
    }

    /**
     * Runs one engine call. Its first word names a public static method of X2JniHelper, matched by
     * name and argument count; the first such method wins, so overloads with equal counts are not
     * told apart. Words is never empty here, because the only caller passes a trimmed non-empty
     * line. A NumberFormatException from convert is an IllegalArgumentException, so it reports as
     * bad arguments.
     */
    static String call(String line) {
        List<String> words = split(line);
        String name = words.remove(0);
        for (Method method : X2JniHelper.class.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == words.size()) {
                try {
                    Object[] values = new Object[words.size()];
                    Class<?>[] types = method.getParameterTypes();
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(words.get(i), types[i]);
                    }
                    Object result = method.invoke(null, values);
                    return method.getReturnType() == void.class ? "(void)" : String.valueOf(result);
                } catch (InvocationTargetException e) {
                    // an exception the game does not catch goes to the thread's crash handler
                    Thread thread = Thread.currentThread();
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    if (handler != null) {
                        // Only the crash handler sees the cause; the call line still prints as
                        // threw.
                        handler.uncaughtException(thread, e.getCause());
                    }
                    return "threw " + e.getCause();
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    return "bad arguments: " + e.getMessage();
                }
            }
        }
        return "no method " + name + " with " + words.size() + " arguments";
    }

    /**
     * Parses int, long, float and boolean parameters; every word other than "true", in any case,
     * gives false. Any other parameter type gets the word itself, or null for the word null,
     * quoted or not. A type that a String does not fit fails in invoke as bad arguments.
     */
    private static Object convert(String word, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return "null".equals(word) ? null : word;
    }

    /**
     * A quote opens only at the start of a word. Inside quotes a backslash takes the next
     * character as it is, and an unclosed quote runs to the end of the line. Runs of spaces give
     * no empty words, but "" gives one. For example, f "a \"b\"" {"k":1} gives f, a "b" and
     * {"k":1}.
     */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '\\' && i + 1 < line.length()) {
                word.append(line.charAt(++i));
            } else if (c == '"' && (quoted || word.length() == 0 && !any)) {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any || word.length() > 0) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
            }
        }
        if (any || word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }
}
