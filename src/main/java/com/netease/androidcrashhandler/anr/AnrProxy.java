/*
 * Lazily created singleton that starts an ANR watchdog, constructed with 5000, and handles each
 * ANR it reports. The handler writes the error's stack trace to crashhunter.anr in the directory
 * named by InitProxy.sUploadFilePath, then passes the error to the registered JavaCrashCallBack.
 * The listener reads mJavaCrashCallBack when an ANR fires, not when start runs, so the callback
 * may be set before or after start.
 */
package com.netease.androidcrashhandler.anr;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * ANR代理类
 * <p>
 * 此类用于管理代理anr
 */
public class AnrProxy {
    private static final String TAG = "AnrProxy";

    private static AnrProxy sAnrProxy = null;
    private JavaCrashCallBack mJavaCrashCallBack = null;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AnrProxy getInstance() {
        if (sAnrProxy == null) {
            sAnrProxy = new AnrProxy();
        }
        return sAnrProxy;
    }

    private AnrProxy() {
    }

    public JavaCrashCallBack getJavaCrashCallBack() {
        return mJavaCrashCallBack;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack mJavaCrashCallBack) {
        this.mJavaCrashCallBack = mJavaCrashCallBack;
    }

    public void start() {
        LogUtils.i("trace", "AnrProxy [start] start");
        ANRWatchDog anrWatchDog = new ANRWatchDog(5000);
        anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                LogUtils.i("trace", "AnrProxy [start] 发生了anr");

                try {
                    // The returned instance is discarded; only the static sUploadFilePath is read
                    // after this call.
                    InitProxy.getInstance();
                    String mUploadFilePath = InitProxy.sUploadFilePath;
                    File file = new File(mUploadFilePath, "crashhunter.anr");
                    // FileOutputStream opens without append, so an earlier crashhunter.anr is
                    // truncated and the file holds only the latest ANR.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    PrintStream printStream = new PrintStream(fileOutputStream);
                    error.printStackTrace(printStream);
                    printStream.close();

                    LogUtils.i("trace", "AnrProxy [start] anr日志写入到 crashhunter.anr");
                    LogUtils.i("trace", "AnrProxy [start] anr事件回调给接入方");
                    // Without a callback the file is the only report.
                    if (mJavaCrashCallBack != null) {
                        mJavaCrashCallBack.crashCallBack(error);
                    }
                } catch (FileNotFoundException e) {
                    LogUtils.i("trace", "AnrProxy [start] FileNotFoundException=" + e.toString());
                    e.printStackTrace();
                }
            }
        });
        anrWatchDog.start();
    }
}
