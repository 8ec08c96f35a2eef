package com.netease.androidcrashhandler.anr;

import android.os.Handler;
import android.os.Looper;

/**
 * A watchdog thread: it posts a tick to the main looper and, when the tick has not been handled
 * within the timeout, reports an ANR with the main thread's stack. After a report it waits for
 * the main thread to handle the tick before it watches again, so one hang is reported once.
 */
public class ANRWatchDog extends Thread {

    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeoutMillis;
    private ANRListener anrListener;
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
            if (!reported || ticked) {
                reported = false;
                ticked = false;
                mainHandler.post(ticker);
            }
            try {
                Thread.sleep(timeoutMillis);
            } catch (InterruptedException e) {
                return;
            }
            if (!ticked && !reported) {
                reported = true;
                if (anrListener != null) {
                    anrListener.onAppNotResponding(ANRError.newMainOnly(timeoutMillis));
                }
            }
        }
    }
}
