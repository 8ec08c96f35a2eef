/*
 * Stand-in for the advert SDK's JSON helpers: JSON objects to Bundles of strings.
 */
package com.netease.advertSdk.base;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Each value of the JSON object as a string under its key; empty for bad JSON. */
    public static Bundle jsonStringToBundle(String text) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, json.get(key).toString());
            }
        } catch (JSONException | NullPointerException e) {
            // not JSON: nothing to add
        }
        return bundle;
    }
}
