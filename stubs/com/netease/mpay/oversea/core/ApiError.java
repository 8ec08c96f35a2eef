/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): an error of an account request: code and message.
 */
package com.netease.mpay.oversea.core;

public class ApiError {
    public final int code;
    public final String msg;

    public ApiError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
