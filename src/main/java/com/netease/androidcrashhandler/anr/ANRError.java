package com.netease.androidcrashhandler.anr;

import android.os.Looper;

/**
 * An application-not-responding report: a Throwable whose stack is the main thread's stack at
 * the moment the hang was seen.
 */
public class ANRError extends Error {
    private static final long serialVersionUID = 1L;

    private ANRError(String message) {
        super(message);
    }

    static ANRError newMainOnly(long timeoutMillis) {
        Thread main = Looper.getMainLooper().getThread();
        ANRError error = new ANRError("Application Not Responding for at least " + timeoutMillis + " ms, main thread "
                + main.getName() + " (" + main.getState() + ")");
        // The report carries the main thread's stack, not the watchdog's, so the trace points at
        // the hang.
        error.setStackTrace(main.getStackTrace());
        return error;
    }

    /**
     * Skips capturing the creating thread's stack, which setStackTrace replaces anyway.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
