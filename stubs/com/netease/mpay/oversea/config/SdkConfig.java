/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the SDK's device id: made once and kept in the app's preferences.
 */
package com.netease.mpay.oversea.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.core.Sdk;

import java.util.UUID;

public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public synchronized String getDeviceId() {
        SharedPreferences prefs = Sdk.getContext().getSharedPreferences("netease_mpay_oversea", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
