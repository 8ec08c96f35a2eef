/*
 * Small working replacement of the word-review SDK (com.netease.environment): the JSON answer of
 * a review: its code, its result text, the keys of the patterns that hit ("-1" for none) and the
 * route that produced it.
 */
package com.netease.environment.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static String getResultJsonString(int code, String result, String hitKey, String route) {
        return answer(code, result, hitKey, route);
    }

    public static String getResultJsonString(int code, String result, List<String> hitKeys, String route) {
        return answer(code, result, new JSONArray(hitKeys), route);
    }

    public static String getExceptionJsonString(Exception e, String route) {
        return answer(500, String.valueOf(e), "-1", route);
    }

    private static String answer(int code, String result, Object keys, String route) {
        try {
            return new JSONObject().put("code", code).put("result", result).put("keys", keys)
                    .put("route", route).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
