/*
 * Stand-in for the platform SDK (UniSdk) base library: the listener the game registers with SdkMgr for leaving the game.
 */
package com.netease.ntunisdk.base;

public interface OnExitListener {
    void exitApp();

    void onOpenExitViewFailed();
}
