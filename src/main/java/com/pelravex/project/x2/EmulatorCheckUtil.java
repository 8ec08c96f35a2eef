package com.pelravex.project.x2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells an emulator from a device by its system properties and build fields. The result is a
 * bit set, 0 on a plain device: 1 the kernel runs under qemu, 2 an emulator's build fingerprint,
 * 4 an emulator's hardware, 8 an emulator's model or product, 16 no camera, 32 no bluetooth.
 */
public class EmulatorCheckUtil {
    private static EmulatorCheckUtil instance;

    private EmulatorCheckUtil() {
    }

    public static synchronized EmulatorCheckUtil getSingleInstance() {
        if (instance == null) {
            instance = new EmulatorCheckUtil();
        }
        return instance;
    }

    private static String property(String name) {
        try {
            // SystemProperties is reached by reflection. Any failure gives "", which matches no
            // check, so the related bits stay clear.
            Method get = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class, String.class);
            Object value = get.invoke(null, name, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean anyOf(String value, String... parts) {
        // Only the value is lowercased, so every part passed in must already be lowercase.
        String lower = value == null ? "" : value.toLowerCase();
        for (String part : parts) {
            if (lower.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public int readSysProperty(Context context) {
        int result = 0;
        // property never returns null, so calling equals on its result cannot throw.
        if ("1".equals(property("ro.kernel.qemu")) || property("ro.boot.qemu").equals("1")) {
            result |= 1;
        }
        if (Build.FINGERPRINT.startsWith("generic") || anyOf(Build.FINGERPRINT, "vbox", "test-keys", "emulator")) {
            result |= 2;
        }
        // The two hardware strings are joined without a separator, so a part may match across the
        // join.
        if (anyOf(Build.HARDWARE + property("ro.hardware"), "goldfish", "ranchu", "vbox86", "nox", "ttvm")) {
            result |= 4;
        }
        if (anyOf(Build.MODEL + " " + Build.PRODUCT, "emulator", "android sdk built for", "sdk_gphone", "google_sdk")) {
            result |= 8;
        }
        PackageManager pm = context.getPackageManager();
        // A real device without a camera or bluetooth also sets 16 or 32. For example, a qemu
        // kernel with no camera gives 1 | 16 = 17.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            result |= 16;
        }
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            result |= 32;
        }
        return result;
    }
}
