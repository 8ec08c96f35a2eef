/*
 * Loads JSON configuration from the app's assets, copies every top-level entry into CacheManager,
 * and hands the listed class names to InitManager. initApp has to run before the first
 * initActivity. initAppConfig keeps the activity class list as JSON text, and initActivity parses
 * and loads it once, guarded by isInit. initCpsConfig lets the assets channel file override two
 * integer channel values in the framework's DATA Bundle, and falls back to the Bundle's own values
 * when the file lacks them.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置相关
 *
 */
public final class ConfigManager {
    public static final String CONFIG_NAME = "dh_config.json";
    /**
     * Holds the "activity" array from initClass as JSON text between initApp and the first
     * initActivity, and is cleared once those classes are loaded.
     */
    private static String activityClasses = "";
    /**
     * Set on the first initActivity call, so later activities never load the activity classes
     * again.
     */
    private static volatile boolean isInit = false;
    private static int dh_mainchannel = 0;
    private static int dh_secochannel = 0;
    public static final String FILENAME = "dh_assets_config";

    private ConfigManager() {
    }

    public static void initApp(Context context) {
        initAppConfig(context);
        initCpsConfig(context);
    }

    public static void initActivity(final Activity activity) {
        // The ID work runs on its own thread on every call, separate from the one-time class
        // loading below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DHDeviceUtils.createGoogleId(activity);
            }
        }).start();
        if (!isInit) {
            isInit = true;
            if (!TextUtils.isEmpty(activityClasses)) {
                try {
                    List<String> values = arrayToList(new JSONArray(activityClasses));
                    // InitManager.init also replaces its stored context with this activity, so
                    // observers registered from here on receive the activity.
                    InitManager.init(activity, values);
                    activityClasses = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void initCpsConfig(Context context){
        // A missing or unreadable file gives the empty string, which makes the JSONObject
        // constructor throw. The Bundle is then left unchanged and only the format message is
        // logged.
        String str = readAssetsConfig(context,FILENAME);
        JSONObject config = null;
        try {
            config = new JSONObject(str);

            Bundle bundle =  DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:" + bundle.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:" + bundle.getInt("dh_secochannel"));

            // optInt takes the file's value when it is present and numeric, otherwise the
            // Bundle's. For example, a file with {"dh_mainchannel":5} and a Bundle value of 3
            // gives 5, while {} gives 3. Bundle.getInt returns 0 for a missing key.
            dh_mainchannel = config.optInt("dh_mainchannel",bundle.getInt("dh_mainchannel"));
            dh_secochannel = config.optInt("dh_secochannel",bundle.getInt("dh_secochannel"));

            Log.d("初始化");
            Log.d("dh_mainchannel:" + dh_mainchannel);
            Log.d("dh_secochannel:" + dh_secochannel);
            // Writing back into DATA means later CacheManager.getString calls for these keys
            // return the overridden numbers as text.
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_mainchannel",dh_mainchannel);
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_secochannel",dh_secochannel);

            Log.d("更改后");
            Bundle bundle2 =  DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:" + bundle2.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:" + bundle2.getInt("dh_secochannel"));
        } catch (JSONException e) {
            Log.i("主次渠道配置文件格式错误");
        }

    }

    private static void initAppConfig(Context context) {
        try {
            String appSetting = readAssetsConfig(context, ConfigManager.CONFIG_NAME);
            JSONObject config = new JSONObject(appSetting);
            Iterator<String> iterator = config.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every top-level value is stored as a string, and nested objects or arrays are
                // stored as their JSON text.
                CacheManager.put(key, String.valueOf(config.get(key)));
            }
            // A missing initClass object or application array throws here. That ends the method
            // after the keys above are already cached, and no classes are loaded.
            JSONObject cls = config.getJSONObject("initClass");
            if (cls != null) {
                List<String> application = arrayToList(cls.getJSONArray("application"));
                activityClasses = cls.has("activity") ? cls.getJSONArray("activity").toString() : "";
                InitManager.init(context, application);
            }

        } catch (JSONException e) {
            Log.e(e.toString());
        }
    }

    /**
     * Each element goes through String.valueOf, so numbers become their decimal text. A null or
     * empty array gives an empty list.
     */
    private static List<String> arrayToList(JSONArray cls) {
        List<String> list = new ArrayList<>();
        if (cls != null && cls.length() != 0) {
            for (int i = 0; i < cls.length(); i++) {
                try {
                    list.add(String.valueOf(cls.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Lines are joined without separators, which is enough for JSON. On a read error, whatever
     * text was read so far is returned, and a missing file gives the empty string.
     */
    private static String readAssetsConfig(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader is = new InputStreamReader(context.getAssets().open(fileName),
                    "UTF-8");
            BufferedReader br = new BufferedReader(is);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            is.close();
        } catch (UnsupportedEncodingException e) {
            Log.e(e.toString());
        } catch (IOException e) {
            Log.e(e.toString());
        }
        String temp = sb.toString();
        Log.d(fileName + " " + temp);
        return temp;

    }
}
