/*
 * Small working replacement of the word-review SDK (com.netease.environment): the review
 * settings, the normalise flag and the text that replaces a hit.
 */
package com.netease.environment.config;

public final class SdkData {
    private static volatile boolean normalize = true;
    private static final String REPLACE_DATA = "*";

    private SdkData() {
    }

    public static boolean getNormalize() {
        return normalize;
    }

    public static void setNormalize(boolean on) {
        normalize = on;
    }

    public static String getReplaceData() {
        return REPLACE_DATA;
    }
}
