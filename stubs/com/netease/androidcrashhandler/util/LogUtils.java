/*
 * Small working replacement of the crash-report service's logging (com.netease.androidcrashhandler).
 */
package com.netease.androidcrashhandler.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
