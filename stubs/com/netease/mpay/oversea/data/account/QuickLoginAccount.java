/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): whether quick login is used now and whether it can be offered.
 */
package com.netease.mpay.oversea.data.account;

public class QuickLoginAccount {
    private final boolean loggedIn;
    private final boolean available;

    public QuickLoginAccount(boolean loggedIn, boolean available) {
        this.loggedIn = loggedIn;
        this.available = available;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isAvailable() {
        return available;
    }
}
