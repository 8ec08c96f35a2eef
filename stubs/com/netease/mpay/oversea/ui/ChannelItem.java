/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): one login channel as a screen shows it: its type, label and icon. The home screen's MORE item (type UNKNOWN) opens the list of every channel.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;

public class ChannelItem<T> {
    public final LoginType type;
    public final T data;
    public final Style style;

    public ChannelItem(LoginType type, T data, Style style) {
        this.type = type;
        this.data = data;
        this.style = style;
    }

    public static class Data {
        public final String label;

        public Data(String label) {
            this.label = label;
        }
    }

    public static class Style {
        private final Drawable icon;

        Style(Drawable icon) {
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    public static Style getStyle(Context context, LoginType type, boolean home) {
        int icon;
        switch (type) {
            case GOOGLE:
                icon = R.drawable.netease_mpay_oversea__channel_google;
                break;
            case FACEBOOK:
                icon = R.drawable.netease_mpay_oversea__channel_facebook;
                break;
            case GUEST:
                icon = R.drawable.netease_mpay_oversea__channel_guest;
                break;
            case QUICK_LOGIN:
                icon = R.drawable.netease_mpay_oversea__channel_quick_login;
                break;
            default:
                icon = R.drawable.netease_mpay_oversea__channel_more;
                break;
        }
        return new Style(context.getResources().getDrawable(icon, null));
    }

    public static String label(Context context, LoginType type) {
        switch (type) {
            case GOOGLE:
                return context.getString(R.string.netease_mpay_oversea__google);
            case FACEBOOK:
                return context.getString(R.string.netease_mpay_oversea__facebook);
            case GUEST:
                return context.getString(R.string.netease_mpay_oversea__guest);
            default:
                return context.getString(R.string.netease_mpay_oversea__login_channel_choose_type);
        }
    }
}
