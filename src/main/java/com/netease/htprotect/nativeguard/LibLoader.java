/*
 * Loads a named native library, falling back to copying it out of the installed APK when the
 * normal system lookup fails. loadLibrary first tries System.loadLibrary; on UnsatisfiedLinkError
 * it calls extractLibrary, which opens the APK, picks the entry for the first matching device ABI,
 * and rewrites it into a private app directory. System.load then loads that copied file by
 * absolute path. Both opening the APK and copying the entry are retried up to MAX_RETRIES times.
 */
package com.netease.htprotect.nativeguard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibLoader {
    /**
     * Bounds two separate loops in extractLibrary: attempts to open the APK as a zip, and attempts
     * to recreate and fill the output file.
     */
    private static final int MAX_RETRIES = 5;

    // 4KB buffer for extracting library.
    private static final int BUFFER_SIZE = 4096;

    // Extract libraries to the app's own data directory.
    private static final String LIB_DIR = "lib";

    // Avoid instantiation.
    private LibLoader() {}

    /**
     * The directory is private, under the app's own data area.
     */
    private static File getLibDir(Context context) {
        // getDir creates the directory if it is absent, so callers can build file paths under it
        // without checking first.
        return context.getDir(LIB_DIR, Context.MODE_PRIVATE);
    }

    /**
     * A null context or empty name returns without loading anything or signalling failure. A
     * missing APK entry surfaces as LibLoadException, and a failed extraction surfaces as
     * UnsatisfiedLinkError from System.load.
     */
    public static void loadLibrary(Context context, String libName) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(libName)) {
            return;
        }

        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            // try load from fixed path
            File libFile = getLibFile(context, libName);
            // The library is copied out again each time, so a stale or partial copy from an earlier
            // run is replaced.
            extractLibrary(context, libName);
            // If extraction returned early or every copy attempt failed, the file is absent or
            // incomplete, and System.load throws UnsatisfiedLinkError to the caller.
            System.load(libFile.getAbsolutePath());
        }
    }

    /**
     * Close failures are dropped so cleanup in finally blocks cannot replace the exception or
     * result already in progress.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // ignore.
        }
    }

    /**
     * Copies until read returns -1, writing only numRead bytes each pass so a short final chunk is
     * not padded. Neither stream is closed here; the caller owns both.
     */
    private static void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        int numRead;
        while ((numRead = from.read(buf)) != -1) {
            to.write(buf, 0, numRead);
        }
    }

    /**
     * mapLibraryName adds the platform prefix and suffix, so on Android "foo" becomes "libfoo.so".
     * The same path is used by extractLibrary and by loadLibrary's System.load call.
     */
    private static File getLibFile(Context context, String libName) {
        String libFileName = System.mapLibraryName(libName);
        return new File(getLibDir(context), libFileName);
    }

    private static void extractLibrary(Context context, String libName) {
        ZipFile zipFile = null;

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            for (int i = 0; i < MAX_RETRIES; i++) {
                try {
                    // sourceDir is the path of the installed APK, which holds native libraries
                    // under lib/<abi>/.
                    zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
                    break;
                } catch (IOException e) {
                    // ignore and retry.
                }
            }
            // If all open attempts fail, the method returns without copying anything, and the
            // later System.load is left to fail.
            if (zipFile == null) {
                return;
            }

            // Each attempt looks up the entry, recreates the file and copies it out.
            for (int i = 0; i < MAX_RETRIES; i++) {
                ZipEntry entry = null;
                String libNameWithArchPrefix = null;
                // SUPPORTED_ABIS is in preference order, so the first ABI with an entry wins. For
                // "foo" on a device listing arm64-v8a then armeabi-v7a, lib/arm64-v8a/libfoo.so is
                // tried before lib/armeabi-v7a/libfoo.so.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (Build.SUPPORTED_ABIS.length > 0)) {
                    String[] supportedArchs = Build.SUPPORTED_ABIS;

                    for (String supportedArch : supportedArchs) {
                        libNameWithArchPrefix = "lib/" + supportedArch + "/" +
                                System.mapLibraryName(libName);
                        entry = zipFile.getEntry(libNameWithArchPrefix);
                        if (entry != null) {
                            break;
                        }
                    }
                } else {
                    // Before Lollipop only the single CPU_ABI value is consulted.
                    libNameWithArchPrefix = "lib/" + Build.CPU_ABI + "/" +
                            System.mapLibraryName(libName);
                    entry = zipFile.getEntry(libNameWithArchPrefix);
                }
                // A missing entry throws at once instead of retrying, because looking up the same
                // zip again would give the same result. The message names the last path that was
                // tried.
                if (entry == null) {
                    if (libNameWithArchPrefix == null) {
                        throw new LibLoadException(libName);
                    }
                    throw new LibLoadException(libNameWithArchPrefix);
                }

                File libFile = getLibFile(context, libName);
                //noinspection ResultOfMethodCallIgnored
                libFile.delete();
                try {
                    if (!libFile.createNewFile()) {
                        continue;
                    }
                } catch (IOException e) {
                    continue;
                }

                InputStream is = null;
                FileOutputStream os = null;
                try {
                    is = zipFile.getInputStream(entry);
                    os = new FileOutputStream(libFile);
                    copyStream(is, os);
                } catch (FileNotFoundException e) {
                    // continue runs only after the finally block has closed both streams, so each
                    // retry starts with no open handles.
                    continue;
                } catch (IOException e) {
                    continue;
                } finally {
                    closeQuietly(is);
                    closeQuietly(os);
                }

                // Read and execute are granted to all users, but write only to the owner. The
                // break leaves the loop after the first complete copy.
                libFile.setReadable(true, false);
                libFile.setExecutable(true, false);
                libFile.setWritable(true);
                break;
            }
        } finally {
            // Runs on every exit, including a thrown LibLoadException, so the APK zip handle is
            // always released.
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // ignore.
                }
            }
        }
    }

    /**
     * Unchecked, so it passes through loadLibrary without a throws clause.
     */
    private static class LibLoadException extends RuntimeException {
        public LibLoadException(String msg) {
            super(msg);
        }
    }


}
