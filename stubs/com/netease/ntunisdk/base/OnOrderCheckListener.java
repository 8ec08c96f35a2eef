/*
 * Stand-in for the platform SDK (UniSdk) base library: the listener the game registers with SdkMgr for orders.
 */
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    void orderConsumeDone(OrderInfo orderInfo);

    void orderCheckDone(OrderInfo orderInfo);
}
