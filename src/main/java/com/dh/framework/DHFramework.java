/*
 * Keeps one process-wide framework object whose DHConfig loads the app's manifest meta-data into a
 * Bundle and uses it to set up the logging library. Callers pass a Context to getConf, which keeps
 * the first non-null Context it is given. It reloads the meta-data on every call but configures
 * logging only on the first. A main-thread Handler is also exposed for posting work to the UI
 * thread.
 */
package com.dh.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.framework.constant.DHConst;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;

public final class DHFramework {
    public static final String SDK_NAME = "framework";
    public static final float VERSION = 1.756f;
    public static final String SDK_VERSION = "1.7.5.6";
    /**
     * The callback returns true for every message, so Handler.handleMessage is never reached;
     * posted Runnables still run because Handler.dispatchMessage runs a message's own callback
     * before consulting this one.
     */
    public final static Handler MAINLOOP_HANDLER = new Handler(Looper.getMainLooper(), new MainCallback());
    private static final DHFramework instance = new DHFramework();

    private final DHConfig config = new DHConfig();
    private Context mContext = null;

    private DHFramework() {

    }

    public static DHFramework getInstance() {
        return instance;
    }


    public Context getContext() {
        return mContext;
    }

    public DHConfig getConf(Context context) {
        if (mContext == null) {
            mContext = context;
        }
        // Runs on every call, so DATA reflects the context passed most recently.
        config.initConf(context);
        return config;
    }

    public class DHConfig {

        public Bundle DATA = null;
        boolean initialized = false;

        private DHConfig() {
        }

        public void initConf(Context context) {
            initMetaData(context);
            // The flag is set even when context was null and initLog did nothing, so later calls
            // will not configure logging.
            if (!initialized) {
                initLog(context);
                initialized = true;
            }
        }

        /**
         * 如果需要开启DHLog功能,需要manifest中添加meta-data:dh_log字段为true,否则都不会现实日志,包括SDK日志
         */
        public void initLog(Context context) {
            if (context != null) {
                // One meta-data flag drives console, file and error output together; the log path
                // comes from the package name.
                boolean dhLog = DHMetaDataUtils.getBoolean(context, "dh_log");
                Log.setPrint(dhLog);
                Log.setWrite(dhLog);
                Log.setError(dhLog);
                Log.setCustomTagPrefix(DHConst.LOG_TAG);
                Log.setPath(context.getPackageName());
                android.util.Log.i(DHConst.LOG_TAG, "initLog: " + dhLog);
            }
        }

        public boolean initMetaData(Context context) {
            DATA = DHMetaDataUtils.getMetaData(context);
            return isInit();
        }

        public boolean isInit() {
            // False both when no meta-data Bundle was found and when it has no entries.
            return DATA != null && !DATA.isEmpty();
        }

        @Override
        public String toString() {
            String result = DATA.toString();
            Log.d(result);
            return result;
        }
    }

    private static class MainCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }

    }
}
