/*
 * Wraps android.util.Log at debug, error and warning levels. Each level has an overload with a
 * Throwable and one without that passes null. The message goes through String.format only when
 * extra parameters are given, so a message containing a literal '%' and no parameters is logged
 * unchanged. Exceptions from formatting or logging are caught and printed instead of reaching the
 * caller.
 */
package com.galtenor.assetsonly.log;

import android.util.Log;

/**
 * 分层级别日志记录器
 */
public class Logger {

    public static void logDebug(String tag, String log, Throwable tr, Object... param) {
        try {
            if (!isLoggable(Log.DEBUG)) {
                return;
            }
            if (tr != null) {
                // For example, logDebug(tag, "size=%d", null, 5) logs "size=5". A format mismatch
                // throws inside the try and is printed to the stack trace rather than logged.
                if (param.length != 0) {
                    Log.d(tag, String.format(log, param), tr);
                } else {
                    Log.d(tag, log, tr);
                }
            } else {
                if (param.length != 0) {
                    Log.d(tag, String.format(log, param));
                } else {
                    Log.d(tag, log);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logDebug(String tag, String log, Object... param) {
        // Passes null as the Throwable, so this overload logs without a stack trace.
        logDebug(tag, log, null, param);
    }

    /**
     * Ignores the requested level and returns true, so every call reaches Log.
     */
    private static boolean isLoggable(int verbose) {
        return true;
    }

    public static void logError(String tag, String log, Throwable tr, Object... param) {
        try {
            if (!isLoggable(Log.ERROR)) {
                return;
            }
            if (tr != null) {
                if (param.length != 0) {
                    Log.e(tag, String.format(log, param), tr);
                } else {
                    Log.e(tag, log, tr);
                }
            } else {
                if (param.length != 0) {
                    Log.e(tag, String.format(log, param));
                } else {
                    Log.e(tag, log);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logError(String tag, String log, Object... param) {
        logError(tag, log, null, param);
    }

    public static void logWarn(String tag, String log, Throwable tr, Object... param) {
        try {
            if (!isLoggable(Log.WARN)) {
                return;
            }
            if (tr != null) {
                if (param.length != 0) {
                    Log.w(tag, String.format(log, param), tr);
                } else {
                    Log.w(tag, log, tr);
                }
            } else {
                if (param.length != 0) {
                    Log.w(tag, String.format(log, param));
                } else {
                    Log.w(tag, log);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logWarn(String tag, String log, Object... param) {
        logWarn(tag, log, null, param);
    }


}
