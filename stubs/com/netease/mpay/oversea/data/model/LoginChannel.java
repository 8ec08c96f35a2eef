/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the login channels by value.
 */
package com.netease.mpay.oversea.data.model;

public enum LoginChannel {
    UNKNOWN(-1),
    GOOGLE(1),
    FACEBOOK(2),
    GUEST(3);

    private final int value;

    LoginChannel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LoginChannel fromValue(int value) {
        for (LoginChannel channel : values()) {
            if (channel.value == value) {
                return channel;
            }
        }
        return UNKNOWN;
    }

    public LoginType toLoginType() {
        for (LoginType type : LoginType.values()) {
            if (type.getChannelId() == value && value > 0) {
                return type;
            }
        }
        return LoginType.UNKNOWN;
    }
}
