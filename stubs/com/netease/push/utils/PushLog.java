/*
 * Small working replacement of the push SDK's utilities (com.netease.push.utils): logging.
 */
package com.netease.push.utils;

import android.util.Log;

public final class PushLog {
    private PushLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
