/*
 * Stand-in for the advert SDK's manager. SdkMgr.init creates it; it reads its properties from
 * the manifest meta-data, loads the advert classes named by ADVERT_CLASSES through initClass and
 * then marks itself initialised (hasInit), after which the analytics plug-in asks it for
 * com.netease.advertSdk.SdkFirebase.
 */
package com.netease.advertSdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdvertMgr {
    private static final String TAG = "AdvertMgr";
    private static AdvertMgr inst;

    private final Context context;
    private final Bundle meta;
    private final List<String> loaded = new ArrayList<String>();
    private volatile boolean hasInit = false;

    private AdvertMgr(Context context, Bundle meta) {
        this.context = context;
        this.meta = meta;
    }

    public static AdvertMgr getInst() {
        return inst;
    }

    public static void init(Context context) {
        Bundle meta = new Bundle();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                meta = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no meta-data", e);
        }
        inst = new AdvertMgr(context, meta);
        String names = inst.getPropStr("ADVERT_CLASSES");
        if (names != null) {
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    inst.initClass(name.trim());
                }
            }
        }
        inst.hasInit = true;
    }

    public String getPropStr(String key) {
        Object value = meta.get(key);
        return value == null ? null : value.toString();
    }

    /** The advert classes loaded so far, in order. */
    public List<String> getLoadedClasses() {
        return loaded;
    }

    /** Loads the named advert class and calls its static init(Context). */
    private void initClass(String className) {
        try {
            Class.forName(className).getMethod("init", Context.class).invoke(null, context);
            loaded.add(className);
        } catch (Exception e) {
            Log.e(TAG, "advert class " + className + " not loaded", e);
        }
    }
}
