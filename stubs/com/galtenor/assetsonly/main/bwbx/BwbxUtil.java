/*
 * Plain stand-in for the asset-update SDK's downloaded resource-pack helper. It keeps the state
 * of the full resource download that BGService runs (sizes, finished, paused), the cache folder
 * and the small-package flag (the tryflag asset), and downloads single resource files from the
 * update server.
 */
package com.galtenor.assetsonly.main.bwbx;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galtenor.assetsonly.base.BaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BwbxUtil {
    static Context appContext;
    public static volatile long totalSize = 0;
    public static volatile long currentDlSize = 0;
    public static volatile boolean downloadClosed = false;

    private BwbxUtil() {
    }

    public static void init(Context context, Application application) {
        appContext = application != null ? application : context.getApplicationContext();
    }

    private static Context ctx(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
        return appContext;
    }

    private static void startDownload(Context context, boolean userAsked) {
        Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
        intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
        intent.setPackage(context.getPackageName());
        intent.putExtra("dlsType", 2);
        intent.putExtra("user", userAsked);
        BaseUtil.startService(intent, context);
    }

    public static void userDownload() {
        downloadClosed = false;
        startDownload(appContext, true);
    }

    public static void userRetry() {
        userDownload();
    }

    /** The progress screen's clicks and actions; this stand-in has no screen of its own to follow them. */
    public static void userClick(int action, int page) {
    }

    public static void userAction(int action, int page) {
    }

    public static void downloadAll(boolean start) {
        if (start) {
            userDownload();
        } else {
            downloadClosed = true;
        }
    }

    public static void downloadFullRes(Context context) {
        downloadClosed = false;
        startDownload(ctx(context), true);
    }

    public static void downloadAllControl(Context context, boolean close) {
        downloadClosed = close;
        if (!close) {
            startDownload(ctx(context), false);
        }
    }

    public static boolean isSmallPkg() {
        return appContext != null && BaseUtil.hasTryFlag(appContext);
    }

    public static long getTotalSize(boolean kb) {
        return kb ? totalSize / 1024 : totalSize;
    }

    public static long getCurrentDlSize() {
        return currentDlSize;
    }

    public static boolean isDownloadFinished(Context context) {
        return new File(getCurrCachePath(ctx(context)), "full.pak.done").exists();
    }

    public static String getCurrCachePath() {
        return getCurrCachePath(appContext);
    }

    private static String getCurrCachePath(Context context) {
        File dir = new File(context.getFilesDir(), "lebian_res");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Hints for the progress screen, which this stand-in does not have. */
    public static void setResExtracting(boolean extracting) {
    }

    public static void setShowProgressImmediately(boolean show) {
    }

    public static void showDownloadRemainingRes(Context context) {
        long remaining = Math.max(0, totalSize - currentDlSize) / 1024;
        Toast.makeText(context, "Resources left to download: " + remaining + " KB", Toast.LENGTH_SHORT).show();
    }

    /** Downloads one resource file from the update server into the cache; 0 done, -1 failed. */
    public static int singleFileDownload(String resId) {
        try {
            return download(resId, new File(getCurrCachePath(), resId), null) >= 0 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Downloads res/<name> into target, reporting progress; the byte count. */
    public static long download(String name, File target, Progress progress) throws Exception {
        URL url = new URL(BaseUtil.getInstance(appContext).getUrlRoot() + "res/" + name);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            if (conn.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            long length = conn.getContentLengthLong();
            target.getParentFile().mkdirs();
            long sum = 0;
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (downloadClosed && progress != null) {
                        throw new java.io.IOException("download closed");
                    }
                    out.write(buf, 0, n);
                    sum += n;
                    if (progress != null) {
                        progress.onProgress(sum, length);
                    }
                }
            }
            return sum;
        } finally {
            conn.disconnect();
        }
    }

    public interface Progress {
        void onProgress(long done, long total);
    }
}
