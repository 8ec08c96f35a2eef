package com.galtenor.assetsonly.log;

/**
 * The protected module class loader's name, reported to the update server when it is in use.
 * This build loads modules with the plain class loader, so it is off.
 */
public class ProtectedClassLoaderFactory {
    /**
     * Always false in this build, matching the empty name from getEname.
     */
    public static boolean isEnameEnabled() {
        return false;
    }

    public static String getEname() {
        return "";
    }
}
