/*
 * Static logger with three independent switches shared by every caller, so a setter changes
 * behaviour everywhere at once. Non-error lines are admitted when print or write is on, while
 * error lines are admitted only by the error switch. An admitted line goes to the platform log
 * when print is on or it is an error, and to the log file when write is on. When no tag is given,
 * the calling class's simple name becomes the tag, with the optional prefix in front.
 */
package com.dh.logsdk.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log. Printing goes to android.util.Log while print is on, lines are appended to a log
 * file under the configured path while write is on, and errors are kept while error is on.
 * Everything is off until the framework turns it on from the dh_log meta-data.
 */
public final class Log {
    private static boolean print = false;
    private static boolean write = false;
    private static boolean error = false;
    private static String tagPrefix = "";
    private static String path = "";

    private Log() {
    }

    public static void setPrint(boolean on) {
        print = on;
    }

    public static void setWrite(boolean on) {
        write = on;
    }

    public static void setError(boolean on) {
        error = on;
    }

    public static void setCustomTagPrefix(String prefix) {
        tagPrefix = prefix == null ? "" : prefix;
    }

    public static void setPath(String logPath) {
        path = logPath == null ? "" : logPath;
    }

    /** The log file: dh_log.txt in a folder named by the path, on external storage. */
    public static File getLogFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), path), "dh_log.txt");
    }

    public static void d(String msg) {
        d(defaultTag(), msg);
    }

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void i(String msg) {
        i(defaultTag(), msg);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg, null);
    }

    public static void v(String msg) {
        log(android.util.Log.VERBOSE, defaultTag(), msg, null);
    }

    public static void e(String msg) {
        e(defaultTag(), msg);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String msg, Throwable t) {
        log(android.util.Log.ERROR, defaultTag(), msg, t);
    }

    /**
     * Walks the stack from its top and takes the first frame belonging to neither Thread nor Log,
     * which is the caller; for a caller com.x.Foo the tag is Foo, or P:Foo once the prefix P is
     * set.
     */
    private static String defaultTag() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String caller = "";
        for (StackTraceElement element : stack) {
            String cls = element.getClassName();
            if (!cls.equals(Log.class.getName()) && !cls.equals(Thread.class.getName())) {
                caller = cls.substring(cls.lastIndexOf('.') + 1);
                break;
            }
        }
        return tagPrefix.isEmpty() ? caller : tagPrefix + ":" + caller;
    }

    private static void log(int level, String tag, String msg, Throwable t) {
        boolean isError = level == android.util.Log.ERROR;
        // Error lines depend only on the error switch, whatever print and write say; other levels
        // need print or write, so with both off nothing is formatted at all.
        if (isError ? !error : !(print || write)) {
            return;
        }
        String text = String.valueOf(msg);
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            text = text + "\n" + trace;
        }
        // An admitted error line reaches the platform log even while print is off.
        if (print || isError) {
            android.util.Log.println(level, tag, text);
        }
        if (write) {
            writeLine(level, tag, text);
        }
    }

    /**
     * Synchronized so that lines from concurrent threads are appended one at a time; the file is
     * opened in append mode for each line and closed again.
     */
    private static synchronized void writeLine(int level, String tag, String text) {
        File file = getLogFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            // The level letter is picked by index level - 2: VERBOSE (2) gives V, DEBUG (3) D,
            // INFO (4) I, WARN (5) W, ERROR (6) E; Math.max keeps levels below 2 at V.
            writer.write(time + " " + "VDIWE".charAt(Math.max(0, level - 2)) + "/" + tag + ": " + text + "\n");
        } catch (IOException ignored) {
            // A log line that cannot be written is dropped.
        }
    }
}
