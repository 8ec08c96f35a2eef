/*
 * Stand-in for the advert SDK's manager. SdkMgr.init creates it; it reads its properties from
 * the manifest meta-data, loads the advert classes named by ADVERT_CLASSES through initClass and
 * then marks itself initialised (hasInit), after which the analytics plug-in asks it for
 * com.netease.advertSdk.SdkFirebase. SdkMgr hands it each custom event, which goes on to the
 * loaded advert classes that the event's ad_channel names, and the activity's resume and pause.
 */
package com.netease.advertSdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.netease.advertSdk.SdkFacebook;
import com.netease.advertSdk.SdkFirebase;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvertMgr {
    private static final String TAG = "AdvertMgr";
    private static AdvertMgr inst;

    private final Context context;
    private final Bundle meta;
    private final List<String> loaded = new CopyOnWriteArrayList<String>();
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

    /**
     * Hands a custom event to each loaded advert class that its ad_channel names; the firebase
     * class also takes a nested "firebase" object, as the analytics plug-in leaves it that too.
     */
    public void trackCustomEvent(String event, String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
            return;
        }
        String channel = obj.optString("ad_channel", "");
        if (loaded.contains(SdkFirebase.class.getName())) {
            if (channel.contains("firebase")) {
                SdkFirebase.handleCustomEvent(event, json);
            } else if (obj.opt("firebase") instanceof JSONObject) {
                SdkFirebase.handleCustomEvent(event, obj.optJSONObject("firebase").toString());
            }
        }
        if (loaded.contains(SdkFacebook.class.getName()) && channel.contains("facebook")) {
            SdkFacebook.logEvent(event, json, null);
        }
    }

    public void onResume() {
        if (loaded.contains(SdkFacebook.class.getName())) {
            SdkFacebook.onResume();
        }
    }

    public void onPause() {
        if (loaded.contains(SdkFacebook.class.getName())) {
            SdkFacebook.onPause();
        }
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
