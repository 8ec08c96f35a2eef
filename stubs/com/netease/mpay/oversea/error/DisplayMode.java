/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): how an error is shown.
 */
package com.netease.mpay.oversea.error;

public enum DisplayMode {
    TOAST,
    DIALOG
}
