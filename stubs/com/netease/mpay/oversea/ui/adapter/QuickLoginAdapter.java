/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the list of stored accounts: a tap logs in, and in edit mode the delete button asks to delete.
 */
package com.netease.mpay.oversea.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginChannel;
import com.netease.mpay.oversea.data.quicklogin.QuickLoginAccount;

import java.util.ArrayList;

public class QuickLoginAdapter extends RecyclerView.Adapter<QuickLoginAdapter.Holder> {

    public enum EditMode {
        NORMAL,
        EDITOR
    }

    public static class ItemModel {
        public LoginChannel channel;
        public QuickLoginAccount account;
        public EditMode editMode = EditMode.NORMAL;
    }

    public interface ItemListener {
        void onDeleteItem(int position, QuickLoginAccount account);

        void onLoginItem(int position, QuickLoginAccount account);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    private final Context context;
    private final int layout;
    private final ArrayList<ItemModel> items;
    private final ItemListener listener;

    public QuickLoginAdapter(Context context, int layout, int span, boolean showDivider, ArrayList<ItemModel> items, ItemListener listener) {
        this.context = context;
        this.layout = layout;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ItemModel item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.netease_mpay_oversea__quick_login_item_name)).setText(item.account.nickname);
        View delete = holder.itemView.findViewById(R.id.netease_mpay_oversea__quick_login_item_delete);
        delete.setVisibility(item.editMode == EditMode.EDITOR ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteItem(holder.getAdapterPosition(), item.account);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.editMode == EditMode.NORMAL) {
                    listener.onLoginItem(holder.getAdapterPosition(), item.account);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
