/*
 * Small working replacement of the crash-report service (com.netease.androidcrashhandler): the
 * upload folder, crashhunter under the app's files folder, where every report is written for the
 * dump server to pick up.
 */
package com.netease.androidcrashhandler.init;

import android.content.Context;

import java.io.File;

public final class InitProxy {
    private static final InitProxy INSTANCE = new InitProxy();
    public static String sUploadFilePath = null;

    private InitProxy() {
    }

    public static InitProxy getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        File dir = new File(context.getFilesDir(), "crashhunter");
        if (dir.isDirectory() || dir.mkdirs()) {
            sUploadFilePath = dir.getAbsolutePath();
        }
    }
}
