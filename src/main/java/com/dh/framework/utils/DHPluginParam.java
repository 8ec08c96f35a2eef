/*
 * Builds a JSON object through chained put calls and returns its text through toString. Builder
 * installs a fresh JSONObject on the one shared static instance, so each Builder call drops what
 * an earlier chain built, and Builder must run before any put. A JSONException from a put is
 * printed, the key is left unset and the chain continues.
 */
package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DHPluginParam {
    private static DHPluginParam param = new DHPluginParam();
    JSONObject object = null;

    private DHPluginParam() {
    }

    public static DHPluginParam Builder() {
        if (param != null) {
            param.object = new JSONObject();
        }
        return param;
    }

    public DHPluginParam put(String name, float value) {
        try {
            // The float is widened to a double for JSONObject.put, which throws for NaN or
            // infinite values; the exception is caught and printed below.
            object.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public DHPluginParam put(String name, int value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Goes to JSONObject.put(String, Object), so a null value removes the key instead of storing
     * it.
     */
    public DHPluginParam put(String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public DHPluginParam put(String name, String value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public DHPluginParam put(String name, JSONObject value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public DHPluginParam put(String name, boolean value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
