package com.pelravex.project.x2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one value out of the JSON text the engine passes.
 */
public class JsonHelper {

    /**
     * The value of key in the JSON object as text, or "" when the key is absent or the text is not
     * a JSON object.
     */
    public static String getValueFromJson(String key, String json) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
