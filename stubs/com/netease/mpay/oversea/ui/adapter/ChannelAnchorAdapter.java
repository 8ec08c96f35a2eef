/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the home screen's channel buttons; MORE opens the list of every channel.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.Scene;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.ChannelLoginHelper;
import com.netease.mpay.oversea.ui.route.SceneRoute;
import com.netease.mpay.oversea.widget.SafeClickListener;

import java.util.ArrayList;

public class ChannelAnchorAdapter {
    private final Context context;
    private final ArrayList<ChannelItem<ChannelItem.Data>> items;
    private final ChannelLoginHelper.Callback callback;

    public ChannelAnchorAdapter(Context context, boolean landscape, ArrayList<ChannelItem<ChannelItem.Data>> items,
                                ChannelLoginHelper.Callback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelItem<ChannelItem.Data> item = items.get(position);
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.netease_mpay_oversea__channel_login_item, parent, false);
        ChannelGridAdapter.bind(view, item);
        view.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (callback == null) {
                    return;
                }
                if (item.type == LoginType.UNKNOWN) {
                    callback.onRoute(new SceneRoute(Scene.LOGIN_BIND));
                } else {
                    callback.onLogin(item.type);
                }
            }
        });
        return view;
    }
}
