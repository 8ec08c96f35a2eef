/*
 * Small working replacement of the word-review SDK (com.netease.environment): keeps the
 * exceptions a review met, with the mode it ran in.
 */
package com.netease.environment.config;

import android.util.Log;

public final class LogConfig {
    private LogConfig() {
    }

    public static void saveExceptionLog(Exception e, String mode) {
        Log.e("EnvSdk", "exception in " + mode + " mode", e);
    }
}
