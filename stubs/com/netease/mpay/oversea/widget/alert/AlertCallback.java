/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): told when an alert closes.
 */
package com.netease.mpay.oversea.widget.alert;

public interface AlertCallback {
    void onClosed();
}
