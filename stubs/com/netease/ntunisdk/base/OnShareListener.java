/*
 * Stand-in for the platform SDK (UniSdk) base library: the listener the game registers with SdkMgr.
 */
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean isOK);
}
