/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the timeouts of account requests, in milliseconds.
 */
package com.netease.mpay.oversea.core.http;

public class HttpConfig {
    public static int CONNECT_TIMEOUT = 10000;
    public static int READ_TIMEOUT = 10000;
}
