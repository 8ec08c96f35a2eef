/*
 * Small working replacement of the push SDK's utilities (com.netease.push.utils): the version
 * code of an installed package.
 */
package com.netease.push.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PushSetting {
    private PushSetting() {
    }

    /** The package's version code, or -1 when it is not installed. */
    public static int getVerCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
