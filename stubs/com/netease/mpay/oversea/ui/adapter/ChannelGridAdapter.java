/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the list of every channel.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.ui.ChannelItem;

import java.util.ArrayList;

public class ChannelGridAdapter extends RecyclerView.Adapter<ChannelGridAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(LoginType loginType);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    private final Context context;
    private final int layout;
    private final ArrayList<ChannelItem<ChannelItem.Data>> items;
    private final OnItemClickListener listener;

    public ChannelGridAdapter(Context context, int layout, ArrayList<ChannelItem<ChannelItem.Data>> items, OnItemClickListener listener) {
        this.context = context;
        this.layout = layout;
        this.items = items;
        this.listener = listener;
    }

    static void bind(View view, ChannelItem<ChannelItem.Data> item) {
        ((ImageView) view.findViewById(R.id.netease_mpay_oversea__channel_item_icon)).setImageDrawable(item.style.getIcon());
        ((TextView) view.findViewById(R.id.netease_mpay_oversea__channel_item_name)).setText(item.data.label);
        view.setTag(item.type);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ChannelItem<ChannelItem.Data> item = items.get(position);
        bind(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
