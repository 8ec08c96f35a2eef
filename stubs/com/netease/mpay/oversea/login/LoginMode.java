/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the ways a login screen is opened.
 */
package com.netease.mpay.oversea.login;

public enum LoginMode {
    QUICK_LOGIN,
    QUICK_LOGIN_GUIDE,
    CHANNEL_LOGIN
}
