/*
 * Lists the device and app values sent as request headers and resolves each name to its value.
 * headers() and tool() must stay in step: a name added to HEADERS without a matching case in the
 * switch resolves to an empty string.
 */
package com.dh.framework.utils;

import android.content.Context;

import org.json.JSONArray;

/**
 * The device and app facts sent as headers on every DHHttpUtils request: headers() names them,
 * tool(context, name) gives the value of one.
 */
public final class DHAndroidUtils {
    private static final String[] HEADERS = {
            "dev_os", "dev_model", "dev_brand", "dev_language", "app_package", "app_version"
    };

    private DHAndroidUtils() {
    }

    public static JSONArray headers() {
        JSONArray array = new JSONArray();
        for (String header : HEADERS) {
            array.put(header);
        }
        return array;
    }

    /**
     * The two app values need a context and give an empty string without one; an unknown name also
     * gives an empty string.
     */
    public static String tool(Context context, String name) {
        switch (name) {
            case "dev_os":
                return DHDeviceUtils.GetSystemVersionRelsase();
            case "dev_model":
                return DHDeviceUtils.GetPhoneModelName();
            case "dev_brand":
                return DHDeviceUtils.GetBrand();
            case "dev_language":
                return DHDeviceUtils.getLanguage();
            case "app_package":
                return context == null ? "" : context.getPackageName();
            case "app_version":
                return context == null ? "" : DHDeviceUtils.getVersionCode(context);
            default:
                return "";
        }
    }
}
