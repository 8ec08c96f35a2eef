/*
 * Holds fixed integer constants for the SDK version and two platform type codes.
 */
package com.galtenor.assetsonly.base;

public class BuildInfo {
    public static final int SDK_VERSION = 240212;

    public static final int PLATFORM_TYPE = 109;
    public static final int PLATFORM_TYPE_BWBX = 209;
}
