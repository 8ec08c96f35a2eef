/*
 * Helpers that classify the channel. The region comes from the cached dh_serverId string, and
 * global mode comes from the dh_mode metadata integer.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.manager.CacheManager;

/**
 * 游戏分发平台相关工具类。
 */

public class DHAPPUtils {

    /**
     * 初始化设备 id
     */
    public static void init(Context context) {
        DHDeviceUtils.loadDeviceId(context);
    }

    /**
     * 判断渠道是否是国内渠道
     *
     * @return
     */
    public static boolean isChina(Context context) {
        // This is the exact negation of isOversea. A missing key gives the empty string, so it
        // counts as domestic.
        String value = CacheManager.getString("dh_serverId");
        return !"9999".equals(value);
    }

    /**
     * 判断渠道是否是海外渠道
     *
     * @return
     */
    public static boolean isOversea(Context context) {
        String value = CacheManager.getString("dh_serverId");
        // Compares the text against the literal, which is the same number as Country.OVERSEA.
        if ("9999".equals(value)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是国际版本
     *
     * @return
     */
    public static boolean isGlobal(Activity activity) {
        // Returns true only when dh_mode equals Country.GLOBAL, which is 2.
        int globalValue = Country.GLOBAL;
        int channelValue = DHMetaDataUtils.getInt(activity, "dh_mode");
        if (globalValue == channelValue) {
            return true;
        }
        return false;
    }

    /**
     * Country is a non-static inner class, but its constants are compile-time constants and need
     * no instance.
     */
    public class Country {
        /**
         * 1111--中国
         */
        public static final int CHINA = 1111;
        /**
         * 9999--海外
         */
        public static final int OVERSEA = 9999;
        /**
         * dh_mode--国际版本
         */
        public static final int GLOBAL = 2;

    }

}
