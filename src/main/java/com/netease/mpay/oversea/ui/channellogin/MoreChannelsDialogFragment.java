/*
 * Shows a dialog that lists the buildable login channels in a grid, with a choose-type caption, an
 * optional restore-account button and a back button. onAttach stores the context. onCreateView
 * inflates the layout, runs setupViews, and then styles the dialog window as a transparent,
 * lightly dimmed, full-width centred overlay in immersive mode. Item clicks, restore, back and
 * cancel all go through the callback from the Builder; when no channels can be shown, it routes to
 * the login/bind scene instead. Both show overloads write DialogFragment's private bookkeeping
 * fields through reflection and then commit with state loss allowed.
 */
package com.netease.mpay.oversea.ui.channellogin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.Scene;
import com.netease.mpay.oversea.core.Sdk;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.net.response.channel.ChannelInfo;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.ChannelLoginHelper;
import com.netease.mpay.oversea.ui.adapter.ChannelGridAdapter;
import com.netease.mpay.oversea.ui.adapter.ItemSpacingDecoration;
import com.netease.mpay.oversea.ui.route.SceneRoute;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.WindowHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MoreChannelsDialogFragment extends DialogFragment {

    /**
     * Attached host context, used for building items, for the layout manager and for dimension
     * lookups. Caption text uses the root view's own context instead.
     */
    private Context context;
    /**
     * Supplied by the Builder and null-checked at every use.
     */
    private ChannelLoginHelper.Callback listener;
    /**
     * Assigned in onCreateView before setupViews, which resolves ids through it.
     */
    private ResourceHelper resources;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A dialog that the system recreated has no listener.
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; a theme of 0 keeps the default dialog theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = ResourceHelper.getInstance();
        View v = ResourceHelper.getInstance().inflate(context, R.layout.netease_mpay_oversea__channel_login_more, container, false);
        setupViews(v);

        // getDialog can be null when the fragment is not shown as a dialog; the window then stays
        // null and all styling is skipped.
        Dialog dialog = getDialog();
        Tracker.getInstance().trackDialog(dialog);
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
        }
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.1f);
            // Zero decor padding combined with a MATCH_PARENT width lets the content span the full
            // screen width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            WindowHelper.applyImmersive(window);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof MpayActivity) {
            ((MpayActivity) context).setPageName("channel_login");
        }
    }

    @Override
    public void onStart() {
        // beforeShow runs before super.onStart, which shows the dialog. The immersive flags and
        // afterShow are applied after it, so the show is wrapped on both sides.
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowHelper.beforeShow(dialog.getWindow());
        }
        super.onStart();
        if (dialog != null) {
            WindowHelper.applyImmersive(dialog.getWindow());
            WindowHelper.afterShow(dialog.getWindow());
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Sets the fields a normal show would set, then commits allowing state loss, so showing
        // after the host has saved its state does not throw.
        setFieldValue("mDismissed", false);
        setFieldValue("mShownByMe", true);
        transaction.add(this, tag);
        setFieldValue("mViewDestroyed", false);
        int id = transaction.commitAllowingStateLoss();
        // The commit id is stored as the back-stack id and returned, matching what the
        // transaction-based show returns.
        setFieldValue("mBackStackId", id);
        return id;
    }

    public static class Builder {

        private ChannelLoginHelper.Callback listener;

        public Builder setListener(ChannelLoginHelper.Callback listener) {
            this.listener = listener;
            return this;
        }

        public MoreChannelsDialogFragment build() {
            return new MoreChannelsDialogFragment().setListener(listener);
        }
    }

    private MoreChannelsDialogFragment setListener(ChannelLoginHelper.Callback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Writes a field declared by DialogFragment on this instance via reflection. An empty name, a
     * field the class does not declare, or any other failure is ignored, so the call then has no
     * effect.
     */
    public void setFieldValue(String fieldName, Object value) {
        if (TextUtils.isEmpty(fieldName)) {
            return;
        }
        try {
            Field mDismissed = DialogFragment.class.getDeclaredField(fieldName);
            mDismissed.setAccessible(true);
            mDismissed.set(this, value);
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Same flow as the transaction overload, but on a new transaction, without setting
        // mViewDestroyed or mBackStackId, and without returning the id.
        setFieldValue("mDismissed", false);
        setFieldValue("mShownByMe", true);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    public void setupViews(View rootView) {
        if (rootView == null) {
            return;
        }
        Context context = rootView.getContext();
        if (context == null) {
            return;
        }

        // 显示"选择登录方式"的文案
        TextView chooseTypeTextView = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__channel_login_choose_text));
        if (chooseTypeTextView != null) {
            chooseTypeTextView.setText(context.getString(R.string.netease_mpay_oversea__login_channel_choose_type));
        }

        // 显示"恢复帐号"按钮
        ImageView restoreAccountBtn;
        restoreAccountBtn = rootView.findViewById(ResourceHelper.getInstance().resolve(R.id.netease_mpay_oversea__title_bar_restore_account));
        // When restore is disabled the button is removed from layout (GONE); otherwise a click
        // calls onRestoreAccount.
        if (Sdk.getLoginConfig().isRestoreAccountEnabled()) {
            restoreAccountBtn.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (listener != null) {
                        listener.onRestoreAccount();
                    }
                }
            }.wrap());
        } else {
            restoreAccountBtn.setVisibility(View.GONE);
        }

        // 显示列表上的选择登录方式
        RecyclerView moreItemsView = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__channel_login_more_items));
        ArrayList<ChannelItem<ChannelItem.Data>> items = new ArrayList<>();
        ArrayList<ChannelInfo> channelLoginTypes = Sdk.getLoginConfig().getChannelLoginTypes();
        boolean isLandScape = isLandscape(context);

        // Unlike the home screen, this passes false and takes the account from the game config.
        items.addAll(ChannelLoginHelper.buildItems(this.context, Sdk.getGameConfig().getLoginAccount(), channelLoginTypes, false, isLandScape));
        // A missing grid view or an empty item list routes to login/bind; the dialog is not
        // dismissed here.
        if (moreItemsView == null || channelLoginTypes == null || channelLoginTypes.isEmpty() || items.isEmpty()) {
            if (listener != null) {
                listener.onRoute(new SceneRoute(Scene.LOGIN_BIND));
            }
        } else {
            // Three columns in landscape and two in portrait; the decoration gets the same count
            // so its spacing lines up with the grid.
            moreItemsView.setLayoutManager(new GridLayoutManager(this.context, isLandScape ? 3 : 2));
            // Horizontal spacing uses spacing_10 and vertical spacing uses spacing_5, both
            // converted to pixels.
            int horizontalSpacing = this.context.getResources().getDimensionPixelSize(ResourceHelper.getInstance().resolve(R.dimen.netease_mpay_oversea__spacing_10));
            int verticalSpacing = this.context.getResources().getDimensionPixelSize(ResourceHelper.getInstance().resolve(R.dimen.netease_mpay_oversea__spacing_5));
            moreItemsView.addItemDecoration(new ItemSpacingDecoration(isLandScape ? 3 : 2, horizontalSpacing, verticalSpacing));
            moreItemsView.setAdapter(new ChannelGridAdapter(context, R.layout.netease_mpay_oversea__channel_login_item, items, new ChannelGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(LoginType loginType) {
                    // Reports the login first, then tracks the event that Tracker derives from the
                    // same type.
                    if (listener != null) {
                        listener.onLogin(loginType);
                    }
                    Tracker.getInstance().trackClick(MoreChannelsDialogFragment.this.context, Tracker.eventOf(loginType));
                }
            }));
        }

        // 公共返回按钮
        View backBtn = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__back));
        // Dismisses the dialog and then reports cancel, when there is a listener. This listener is
        // not wrapped, unlike the other click listeners.
        backBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                MoreChannelsDialogFragment.this.dismiss();
                if (MoreChannelsDialogFragment.this.listener != null) {
                    MoreChannelsDialogFragment.this.listener.onCancel();
                }
            }
        });
    }

    /**
     * Uses the context passed in, which setupViews takes from the root view, rather than the
     * attached field.
     */
    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
