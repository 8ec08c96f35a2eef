package com.dh.framework.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device id kept on external storage, so that it outlives a reinstall.
 */
public final class DHFileUtils {
    /**
     * A dot folder on shared storage; the file holds only the id text.
     */
    private static final String DEVICE_FILE = ".dh_device/dh_mobileunique";

    private DHFileUtils() {
    }

    private static File deviceFile() {
        return new File(Environment.getExternalStorageDirectory(), DEVICE_FILE);
    }

    /** The stored device id, or "" when there is none. */
    public static String getLocalDeviceMd5(Context context) {
        File file = deviceFile();
        if (!file.isFile()) {
            return "";
        }
        try {
            // trim tolerates surrounding whitespace or a trailing newline in the file.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /** Stores the device id; false when it cannot be written. */
    public static boolean setLocalDeviceMd5(Context context, String deviceId) {
        File file = deviceFile();
        File dir = file.getParentFile();
        // A null id is refused before anything on disk is touched.
        if (deviceId == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        // Not appending: each call replaces the whole previous id.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(deviceId.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
