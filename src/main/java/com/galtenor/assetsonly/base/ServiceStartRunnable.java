package com.galtenor.assetsonly.base;

import android.content.Intent;

/**
 * Starts a service through the launcher's context when it runs (posted to the main thread).
 */
class ServiceStartRunnable implements Runnable {
    private final ServiceLauncher launcher;
    private final Intent intent;

    ServiceStartRunnable(ServiceLauncher launcher, Intent intent) {
        this.launcher = launcher;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The launcher's context is read when this runs, not when the runnable is made.
        BaseUtil.startService(intent, launcher.context);
    }
}
