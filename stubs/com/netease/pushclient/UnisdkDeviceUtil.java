/*
 * Small working replacement of the push SDK's core (com.netease.pushclient): device facts.
 */
package com.netease.pushclient;

import java.util.TimeZone;

public final class UnisdkDeviceUtil {
    private UnisdkDeviceUtil() {
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
