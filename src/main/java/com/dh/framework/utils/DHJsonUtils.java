/*
 * Converts between JSON text and objects using Gson or org.json. A failure is logged and gives
 * null or the empty string instead of an exception.
 */
package com.dh.framework.utils;

import com.dh.logsdk.log.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 相关帮助类
 *
 */
public class DHJsonUtils {

    /**
     * json转对象
     *
     * @param json
     * @param zlass
     * @return
     */
    public static <T> T fromJson(String json, Class<T> zlass) {
        Gson gson = new Gson();
        T t = null;
        try {
            // Only JsonSyntaxException is caught. Gson returns null for null or empty input.
            t = gson.fromJson(json, zlass);
        } catch (JsonSyntaxException e) {
            Log.v(e.getLocalizedMessage());
        }
        return t;
    }

    /**
     * json转JSONObject
     *
     * @param json
     * @return
     */
    public static JSONObject fromJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Invalid text gives null, so callers have to null-check the result.
            Log.v(e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 对象转json
     *
     * @param obj
     * @return
     */
    public static String toJson(Object obj) {
        Gson gson = new Gson();
        String json = "";
        try {
            // Any exception during serialization leaves the empty string.
            json = gson.toJson(obj);
        } catch (Exception e) {
            Log.v(e.getLocalizedMessage());
        }
        return json;
    }

    /***
     * map转json
     *
     * @param map
     * @return
     */
    public static String toJson(HashMap<String, String> map) {
        JSONObject object = null;
        try {
            object = new JSONObject(map);
        } catch (Exception e) {
            Log.v(e.getLocalizedMessage());
        }
        // A failed conversion returns the empty string, not "{}".
        return object == null ? "" : object.toString();
    }
}
