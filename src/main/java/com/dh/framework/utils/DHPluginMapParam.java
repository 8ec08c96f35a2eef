/*
 * Builds a String-to-String map through chained put calls; Builder gives the one shared instance a
 * fresh HashMap, so Builder must run before put and each call starts a new map.
 */
package com.dh.framework.utils;

import java.util.HashMap;
import java.util.Map;

public class DHPluginMapParam {
    private static DHPluginMapParam param = new DHPluginMapParam();
    Map<String, String> object = null;

    private DHPluginMapParam() {
    }

    public static DHPluginMapParam Builder() {
        if (param != null) {
            param.object = new HashMap<String, String>();
        }
        return param;
    }

    public DHPluginMapParam put(String name, String value) {
        object.put(name, value);

        return this;
    }

    public Map<String, String> toMap() {
        return object;
    }
}
