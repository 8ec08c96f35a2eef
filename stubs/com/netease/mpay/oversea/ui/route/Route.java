/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a destination a screen asks the host to go to.
 */
package com.netease.mpay.oversea.ui.route;

public interface Route {
}
