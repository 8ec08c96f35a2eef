/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): one parameter of an account request.
 */
package com.netease.mpay.oversea.core.http;

public interface RequestParam {
    String getKey();

    String getValue();
}
