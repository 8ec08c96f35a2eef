/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): debug logging.
 */
package com.netease.mpay.oversea.widget.log;

import android.util.Log;

public class Logger {
    public static void debug(String msg) {
        Log.d("MpaySdk", String.valueOf(msg));
    }
}
