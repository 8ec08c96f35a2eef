/*
 * Reads the app's manifest meta-data into one process-wide Bundle cache and serves typed lookups
 * from it. Every Context-taking getter and put method goes through getMetaData, which fills the
 * cache while it is still empty. The Bundle-taking getters read whatever bundle they are given.
 * The put methods write only into the cached bundle, so later reads in the same process see those
 * values instead of the manifest's.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dh.framework.exception.DHException;

/**
 * @ClassName: DHMetaDataUtils
 * @Description: 配置读取工具类
 */
public final class DHMetaDataUtils {
    /**
     * Shared cache for the whole process; while it is empty, getMetaData tries to load it again.
     */
    private static Bundle bundle = new Bundle();

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(getMetaData(context), key);
    }

    public static boolean getBoolean(Bundle bundle, String key) {
        // A missing key or a null bundle gives false, the same as a stored false.
        if (bundle == null || !bundle.containsKey(key)) {
            return false;
        }

        return bundle.getBoolean(key);
    }

    public static int getInt(Context context, String key) {
        return getInt(getMetaData(context), key);
    }

    public static int getInt(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            // A missing key or a null bundle gives -1, so a stored -1 cannot be told apart from an
            // absent key.
            return -1;
        }

        return bundle.getInt(key);
    }

    public static Bundle getMetaData(Context context) {
        if (bundle.isEmpty()) {
            try {
                int i = 0;
                // Makes up to four attempts and stops as soon as putAll leaves the cache
                // non-empty; if the manifest has no meta-data, all four run and the next call
                // tries again.
                while (bundle.isEmpty() && i < 4) {
                    ApplicationInfo applicationInfo = context. //
                            getPackageManager().
                            getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo.metaData != null) {
                        bundle.putAll(applicationInfo.metaData);
                    }

                    i++;
                }


            } catch (PackageManager.NameNotFoundException e) {
                // A lookup failure is only logged; the bundle, possibly still empty, is returned
                // as usual.
                new DHException(e).log();
            }
            Log.d("DHUnion", "initMetaData: " + bundle.toString());
        }
        return bundle;
    }

    public static String getString(Context context, String key) {
        return getString(getMetaData(context), key);
    }

    public static String getString(Bundle bundle, String key) {
        if (bundle == null) {
            return "";
        }

        // get returns any stored type and toString renders it, so an int 5 comes back as "5"; an
        // absent key gives "".
        Object object = bundle.get(key);
        return object == null ? "" : object.toString();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // The value lands in the cached bundle only and lasts for the process; the manifest itself
        // is not changed.
        if (getMetaData(context) != null) {
            getMetaData(context).putBoolean(key, value);
        }
    }


    public static void putFloat(Context context, String key, float value) {
        if (getMetaData(context) != null) {
            getMetaData(context).putFloat(key, value);
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (getMetaData(context) != null) {
            getMetaData(context).putInt(key, value);
        }
    }

    public static void putString(Context context, String key, String value) {
        getMetaData(context).putString(key, value);
    }
}
