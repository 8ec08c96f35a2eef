/*
 * Stores and reads simple values in the SharedPreferences file "xgame_data", opened in private
 * mode, through a lazily created single instance. getInstance keeps the context from its first
 * call. Each setter writes one key with a synchronous commit and returns its success flag, and
 * each getter returns the given default when the key is absent.
 */
package com.pelravex.project.x2;

import android.content.Context;
import android.content.SharedPreferences;

public class XGameSPUtil {
    private static final String ConfigName = "xgame_data";
    private static XGameSPUtil appConfig;
    private Context mContext;

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static XGameSPUtil getInstance(Context context) {
        if (appConfig == null) {
            appConfig = new XGameSPUtil();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(ConfigName);
    }

    public SharedPreferences getSharedPreferences(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * commit writes on the calling thread and returns false if the write fails. For example,
     * setInt("level", 3) returns true once stored, and getInt("level", 0) then gives 3.
     */
    public boolean setString(String key, String value) {
        return getSharedPreferences().edit().putString(key, value).commit();
    }

    public String getString(String key, String value) {
        return getSharedPreferences().getString(key, value);
    }

    public boolean setInt(String key, int value) {
        return getSharedPreferences().edit().putInt(key, value).commit();
    }

    public int getInt(String key, int value) {
        return getSharedPreferences().getInt(key, value);
    }

    public boolean setLong(String key, long value) {
        return getSharedPreferences().edit().putLong(key, value).commit();
    }

    public long getLong(String key, long value) {
        return getSharedPreferences().getLong(key, value);
    }

    public boolean setBool(String key, boolean value) {
        return getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public boolean getBool(String key, boolean value) {
        return getSharedPreferences().getBoolean(key, value);
    }
}
