/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the user of the current session.
 */
package com.netease.mpay.oversea.data.model;

public class User {
    public String uid;
    private final boolean temporary;
    private final boolean loggedIn;

    public User(String uid, boolean temporary, boolean loggedIn) {
        this.uid = uid;
        this.temporary = temporary;
        this.loggedIn = loggedIn;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
