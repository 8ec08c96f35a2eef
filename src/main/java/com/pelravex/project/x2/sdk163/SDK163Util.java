/*
 * Each getter looks up one fixed SDK163_ key through AppUtil.getMetaString, so every value is the
 * manifest entry as text, or "" when the key is absent. The meta-data is read from the package
 * manager again on each call, with no caching here.
 */
package com.pelravex.project.x2.sdk163;

import com.pelravex.project.x2.AppUtil;

/**
 * The platform SDK's settings for this game (ids, keys and report addresses), read from the
 * manifest meta-data.
 */
public class SDK163Util {

    public static String getAppDumpUrl() {
        return AppUtil.getMetaString("SDK163_APP_DUMP_URL", "");
    }

    /**
     * An absent id comes back as "" rather than null, so callers that need a number must check for
     * emptiness before parsing the text themselves.
     */
    public static String getJFGameID() {
        return AppUtil.getMetaString("SDK163_JF_GAMEID", "");
    }

    public static String getAppKey() {
        return AppUtil.getMetaString("SDK163_APP_KEY", "");
    }

    public static String getEngineVer() {
        return AppUtil.getMetaString("SDK163_ENGINE_VERSION", "");
    }

    public static String getJFLogKey() {
        return AppUtil.getMetaString("SDK163_JF_LOG_KEY", "");
    }

    public static String getUNISDKJFGAS3URL() {
        return AppUtil.getMetaString("SDK163_UNISDK_JF_GAS3_URL", "");
    }

    public static String getJFOpenLogUrl() {
        return AppUtil.getMetaString("SDK163_JF_OPEN_LOG_URL", "");
    }

    public static String getJFPayLogUrl() {
        return AppUtil.getMetaString("SDK163_JF_PAY_LOG_URL", "");
    }

    public static String getJFClientLogUrl() {
        return AppUtil.getMetaString("SDK163_JF_CLIENT_LOG_URL", "");
    }

    public static String getEnvGameID() {
        return AppUtil.getMetaString("SDK163_ENV_GAMEID", "");
    }

    public static String getEnvKey() {
        return AppUtil.getMetaString("SDK163_ENV_KEY", "");
    }

    public static String getEnvUrl() {
        return AppUtil.getMetaString("SDK163_ENV_URL", "");
    }

    public static String getGameCH() {
        return AppUtil.getMetaString("SDK163_GAME_CH", "");
    }
}
