/*
 * Stand-in for the platform SDK (UniSdk) base library: logging and the device facts the game
 * reports, computed from the device; empty where the device gives nothing.
 */
package com.netease.ntunisdk.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class UniSdkUtils {
    private UniSdkUtils() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** The device's Android id. */
    public static String getDeviceUDID(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The install's transaction id: the device id and the first install time. */
    public static String getTransid(Activity activity) {
        String udid = getDeviceUDID(activity);
        if (TextUtils.isEmpty(udid)) {
            return "";
        }
        try {
            long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
            return udid + "_" + installed;
        } catch (PackageManager.NameNotFoundException e) {
            return udid;
        }
    }

    /** A stable id made from the device id and the device's make and model. */
    public static String getUnisdkDeviceId(Activity activity) {
        String udid = getDeviceUDID(activity);
        if (TextUtils.isEmpty(udid)) {
            return "";
        }
        String seed = udid + Build.MANUFACTURER + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static boolean isEmulator(Activity activity) {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** The IMEI when the phone state permission is held and the device has one, else "". */
    public static String getMobileIMEI(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
