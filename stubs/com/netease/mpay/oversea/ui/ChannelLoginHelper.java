/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the channel items of the login screens, and the screens' callback to their host.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.net.response.channel.ChannelInfo;
import com.netease.mpay.oversea.ui.route.Route;

import java.util.ArrayList;
import java.util.Collection;

public class ChannelLoginHelper {

    public interface Callback {
        void onRoute(Route route);

        void onLogin(LoginType type);

        void onCancel();

        void onRestoreAccount();
    }

    /**
     * Every channel for the list; for the home screen the channels marked home, and a MORE item
     * (type UNKNOWN) when some channel is left out.
     */
    public static Collection<? extends ChannelItem<ChannelItem.Data>> buildItems(Context context, String loginAccount,
                                                                              ArrayList<ChannelInfo> channels, boolean home, boolean landscape) {
        ArrayList<ChannelItem<ChannelItem.Data>> items = new ArrayList<ChannelItem<ChannelItem.Data>>();
        if (channels == null) {
            return items;
        }
        boolean more = false;
        for (ChannelInfo channel : channels) {
            if (home && !channel.home) {
                more = true;
                continue;
            }
            items.add(item(context, channel.type, home));
        }
        if (more && !items.isEmpty()) {
            items.add(item(context, LoginType.UNKNOWN, home));
        }
        return items;
    }

    private static ChannelItem<ChannelItem.Data> item(Context context, LoginType type, boolean home) {
        return new ChannelItem<ChannelItem.Data>(type, new ChannelItem.Data(ChannelItem.label(context, type)),
                ChannelItem.getStyle(context, type, home));
    }
}
