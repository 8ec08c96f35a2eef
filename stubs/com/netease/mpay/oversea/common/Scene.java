/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the scenes a login screen can route to.
 */
package com.netease.mpay.oversea.common;

public enum Scene {
    LOGIN_BIND
}
