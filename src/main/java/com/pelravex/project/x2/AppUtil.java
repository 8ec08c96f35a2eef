package com.pelravex.project.x2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dh.framework.DHFramework;

/**
 * The app's manifest facts: meta-data, the published version and the debuggable flag. They are
 * read through the application context that the framework keeps from start-up.
 */
public class AppUtil {

    private static Context context() {
        // Prefers the running activity and falls back to the framework's context before any
        // activity exists.
        return X2UnityActivity.mainActivity != null ? X2UnityActivity.mainActivity : DHFramework.getInstance().getContext();
    }

    private static Bundle metaData() {
        try {
            Context ctx = context();
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data gives an empty bundle, so every lookup falls back to
            // its default.
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * The meta-data value as text (a number written in the manifest comes back as its digits),
     * or defaultValue when the key is absent.
     */
    public static String getMetaString(String key, String defaultValue) {
        Object value = metaData().get(key);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * The meta-data value as an int, or defaultValue when the key is absent or not a number.
     */
    public static int getMetaInt(String key, int defaultValue) {
        Object value = metaData().get(key);
        // A whole number in the manifest already arrives as Integer. Other values are parsed as
        // text: a float 1.5 or a boolean fails the parse and gives defaultValue.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The version name the app is published with.
     */
    public static String getPublishVersion() {
        try {
            Context ctx = context();
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup gives "", but a set-up versionName can still be null.
            return "";
        }
    }

    public static boolean isApkDebugable() {
        // Read from the running app's flags, so a non-debuggable build gives false.
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
