/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the login types, with the channel id and the key of the account's auth entry.
 */
package com.netease.mpay.oversea.data.model;

public enum LoginType {
    GOOGLE(1, "google"),
    FACEBOOK(2, "facebook"),
    GUEST(3, "uuid"),
    QUICK_LOGIN(0, null),
    UNKNOWN(-1, null);

    private final int channelId;
    private final String authKey;

    LoginType(int channelId, String authKey) {
        this.channelId = channelId;
        this.authKey = authKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getAuthKey() {
        return authKey;
    }

    /** The type of an auth entry key ("google", "facebook", "uuid"), or UNKNOWN. */
    public static LoginType fromAuthKey(String key) {
        for (LoginType type : values()) {
            if (type.authKey != null && type.authKey.equals(key)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
