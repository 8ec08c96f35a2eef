package com.pelravex.project.x2.notchfit.utils;

import android.os.Build;

/**
 * Device facts for the notch fitting.
 */
public class DeviceUtils {

    public static String getManufacturer() {
        // Returned unchanged, in whatever letter case the device reports.
        return Build.MANUFACTURER;
    }
}
