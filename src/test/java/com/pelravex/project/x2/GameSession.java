package com.pelravex.project.x2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command: launches the game under Robolectric the way Android starts it (the
 * Application, the providers of the main process, then X2UnityActivity created and resumed),
 * with the local stand-in servers (update, auth) up, and then plays the engine's part: each line
 * of standard input, "methodNameJNI arg1 arg2 ...", calls X2JniHelper's static method of that name with the
 * arguments converted to its parameter types, runs the main looper and the started services,
 * and prints the return value. End of input finishes the activity.
 * Arguments are separated by spaces; one with spaces is written in double quotes (a word that does
 * not start with a quote, such as JSON, is taken as it is).
 */
@RunWith(RobolectricTestRunner.class)
public class GameSession extends GameTestBase {
    private static final Object END = new Object();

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
        settle(app);
        System.out.println("X2 started; type engine calls, e.g. getPkgNameJNI");

        final LinkedBlockingQueue<Object> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            Object line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == END) {
                break;
            }
            if (line != null && !line.toString().trim().isEmpty()) {
                System.out.println("=> " + call(line.toString().trim()));
                settle(app);
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                AppStart.runStartedServices(app);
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
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppStart.runStartedServices(app);
            Intent started = X2UnityActivity.mainActivity == null ? null
                    : shadowOf(X2UnityActivity.mainActivity).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && app.getPackageName().equals(started.getComponent().getPackageName())) {
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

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
