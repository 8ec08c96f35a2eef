/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a login channel the configuration enables, and whether the home screen shows it.
 */
package com.netease.mpay.oversea.net.response.channel;

import com.netease.mpay.oversea.data.model.LoginType;

public class ChannelInfo {
    public final LoginType type;
    public final boolean home;

    public ChannelInfo(LoginType type, boolean home) {
        this.type = type;
        this.home = home;
    }
}
