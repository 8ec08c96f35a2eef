/*
 * Stand-in for the platform SDK (UniSdk) base library: an order as the game builds it, with the
 * status the billing service gives it. The billing stand-in sends no order, so the order's details
 * that the game sets are not kept.
 */
package com.netease.ntunisdk.base;

public class OrderInfo {
    public static final int OS_UNPAID = 0;

    private final String productId;
    private String serverId;
    private int orderStatus = OS_UNPAID;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setCount(int count) {
    }

    public void setOrderDesc(String orderDesc) {
    }

    public void setUserName(String userName) {
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUid(String uid) {
    }

    public void setAid(String aid) {
    }

    public void setJfExtInfo(String jfExtInfo) {
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
