/*
 * Small working replacement of the crash-report service's kit (com.netease.androidcrashhandler).
 * startHuntingCrash installs an uncaught-exception handler that writes a report with the params
 * into the upload folder, and starts AnrProxy, whose ANR report is followed by a report with the
 * params too. Associated files are written there with their description. Uploading the folder to
 * the dump server is the remote service's part and is not rebuilt.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.os.Build;

import com.netease.androidcrashhandler.anr.AnrProxy;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NTCrashHunterKit {
    private static final String TAG = "NTCrashHunterKit";
    private static final NTCrashHunterKit KIT = new NTCrashHunterKit();

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private String url = "";
    private boolean hunting = false;

    private NTCrashHunterKit() {
    }

    public static NTCrashHunterKit sharedKit() {
        return KIT;
    }

    public void init(Context context) {
        InitProxy.getInstance().init(context);
    }

    public void setUrl(String dumpUrl) {
        url = dumpUrl;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized void startHuntingCrash() {
        if (hunting) {
            return;
        }
        hunting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                writeReport("crash", thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
        AnrProxy.getInstance().setJavaCrashCallBack(new JavaCrashCallBack() {
            @Override
            public void crashCallBack(Throwable error) {
                writeReport("anrlog", null, error);
            }
        });
        AnrProxy.getInstance().start();
    }

    /** Writes <time>.<kind> into the upload folder: the params, the device and the stack. */
    private void writeReport(String kind, Thread thread, Throwable error) {
        File file = new File(InitProxy.sUploadFilePath, System.currentTimeMillis() + "." + kind);
        try (PrintStream out = new PrintStream(new FileOutputStream(file), true, "UTF-8")) {
            out.println("url=" + url);
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.println(param.getKey() + "=" + param.getValue());
            }
            out.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " android " + Build.VERSION.RELEASE);
            if (thread != null) {
                out.println("thread=" + thread.getName());
            }
            error.printStackTrace(out);
        } catch (IOException | RuntimeException e) {
            LogUtils.i(TAG, "report not written: " + e);
        }
    }

    public NTAssociatedFile initWithFile(String name, String content, String path, String type) {
        return new NTAssociatedFile(name, content);
    }

    /** Writes the file and its description into the upload folder; false when it cannot. */
    public boolean postFile(NTAssociatedFile file, String errorType, String description) {
        if (file == null || InitProxy.sUploadFilePath == null) {
            return false;
        }
        String base = file.getName() + "_" + System.currentTimeMillis();
        try (FileOutputStream content = new FileOutputStream(new File(InitProxy.sUploadFilePath, base + ".txt"));
             FileOutputStream desc = new FileOutputStream(new File(InitProxy.sUploadFilePath, base + ".desc"))) {
            content.write(String.valueOf(file.getContent()).getBytes("UTF-8"));
            desc.write(String.valueOf(description).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            LogUtils.i(TAG, "file not posted: " + e);
            return false;
        }
    }
}
