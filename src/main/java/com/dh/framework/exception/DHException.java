/*
 * An exception that can log itself through the logging library and can also act as the default
 * uncaught-exception handler. It chains to whatever handler was the default when the instance was
 * built. As a handler, it writes the crash to both the logging library and the Android log before
 * passing it on.
 */
package com.dh.framework.exception;

import android.content.Context;
import android.os.Build;

import com.dh.framework.constant.DHConst;
import com.dh.logsdk.log.Log;

public class DHException extends Exception implements Thread.UncaughtExceptionHandler {

    private static final long serialVersionUID = -9122351267332694076L;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public DHException() {
        this("DHException: ");
    }

    public DHException(String message) {
        this(message, null);
    }

    public DHException(String message, Throwable cause) {
        super(message, cause);
        // Captured at construction, so an instance installed with
        // Thread.setDefaultUncaughtExceptionHandler forwards to the handler it replaced.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public DHException(Throwable cause) {
        this("DHException: ", cause);
    }

    private boolean logUncaught(Throwable ex) {
        if (ex != null) {
            // Error output is forced on here, so crashes are recorded even when dh_log turned
            // logging off.
            Log.setError(true);
            Log.e(null, ex);
            android.util.Log.e(DHConst.LOG_TAG, "uncaughtException:", ex);
            return true;
        }
        return false;
    }

    public void log() {
        String msg = getMessage();
        Throwable t = getCause();
        // Without a cause, the exception itself is passed, so its own stack trace is logged.
        Log.e(msg, t != null ? t : this);
    }

    public void logPrivacy() {
        String msg = getMessage();
        Throwable t = getCause();
        Log.e(msg, t != null ? t : this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The exception is logged, then handed to the earlier handler, which ends the process.
        logUncaught(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Builds a text report with the OS release and device model first, then the message and one
     * line per stack frame.
     */
    private String buildReport(Context context, Throwable ex) {
        StringBuilder builder = new StringBuilder();
        builder.append("Android: ").append(Build.VERSION.RELEASE).append("(").append(Build.MODEL).append(")\n");
        builder.append("Exception: ").append(ex.getMessage()).append("\n");
        StackTraceElement[] elements = ex.getStackTrace();
        for (StackTraceElement element : elements) {
            builder.append(element.toString()).append("\n");
        }
        return builder.toString();
    }
}
