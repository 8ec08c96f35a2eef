package com.netease.androidcrashhandler.anr;

import android.os.Handler;
import android.os.Looper;

/**
 * A watchdog thread: it posts a tick to the main looper and, when the tick has not been handled
 * within the timeout, reports an ANR with the main thread's stack. A new tick is posted every
 * period; one hang is reported once, and the watch starts again once a tick is handled.
 */
public class ANRWatchDog extends Thread {

    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeoutMillis;
    private ANRListener anrListener;
    /**
     * Written by the ticker on the main thread and read here after the sleep, hence volatile.
     */
    private volatile boolean ticked;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            ticked = true;
        }
    };

    public ANRWatchDog(int timeoutMillis) {
        super("|ANR-WatchDog|");
        this.timeoutMillis = timeoutMillis;
        // A daemon thread does not keep the process alive on exit.
        setDaemon(true);
    }

    public ANRWatchDog setANRListener(ANRListener listener) {
        anrListener = listener;
        return this;
    }

    @Override
    public void run() {
        boolean reported = false;
        while (!isInterrupted()) {
            // Cleared before each post so only this round's tick counts.
            ticked = false;
            mainHandler.post(ticker);
            try {
                Thread.sleep(timeoutMillis);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the watch without a report.
                return;
            }
            if (ticked) {
                // A handled tick re-arms reporting, so a later, separate hang is reported again.
                reported = false;
            } else if (!reported) {
                reported = true;
                if (anrListener != null) {
                    anrListener.onAppNotResponding(ANRError.newMainOnly(timeoutMillis));
                }
            }
        }
    }
}
