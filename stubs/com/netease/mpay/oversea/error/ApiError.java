/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): an error handed back by a login screen.
 */
package com.netease.mpay.oversea.error;

public class ApiError {
    public int code;
    public String msg;
    public DisplayMode displayMode = DisplayMode.DIALOG;

    public ApiError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
