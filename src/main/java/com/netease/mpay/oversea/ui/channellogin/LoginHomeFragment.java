/*
 * Builds the channel-login home screen: a set of channel anchor views placed in one container,
 * plus a "last login" shortcut view added on top. The Builder sets the account and callback before
 * the fragment attaches. onAttach then stores the context, and onCreateView inflates the layout,
 * creates the route to the login/bind scene and calls setupViews, which needs all of these. Clicks
 * go out through the callback, either as a route or as a login of a given type. onHiddenChanged
 * re-checks the quick-login account to show or hide the shortcut when the fragment reappears, and
 * both it and onStart report the page name.
 */
package com.netease.mpay.oversea.ui.channellogin;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.Scene;
import com.netease.mpay.oversea.core.Sdk;
import com.netease.mpay.oversea.data.UserData;
import com.netease.mpay.oversea.data.account.QuickLoginAccount;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.net.response.channel.ChannelInfo;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.ChannelLoginHelper;
import com.netease.mpay.oversea.ui.adapter.ChannelAnchorAdapter;
import com.netease.mpay.oversea.ui.route.Route;
import com.netease.mpay.oversea.ui.route.SceneRoute;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;

public class LoginHomeFragment extends Fragment {

    /**
     * Set in onAttach and used for every resource, data and orientation lookup, so setupViews and
     * isLandscape only work after attach.
     */
    private Context context;
    /**
     * Supplied by the Builder and null-checked at every use, so a fragment without one still
     * renders but its clicks do nothing.
     */
    private ChannelLoginHelper.Callback listener;

    /**
     * Account handed to UserData to read both the login history and the quick-login account.
     */
    private String loginAccount;
    /**
     * Login type the shortcut sends on click. It starts as the stored last type and is replaced by
     * QUICK_LOGIN when the quick-login shortcut is shown.
     */
    private LoginType lastLoginType;
    /**
     * Shortcut view created in setupViews and null before then, which is why onHiddenChanged
     * checks it before changing visibility.
     */
    private View lastLoginView;

    private ResourceHelper resources;

    /**
     * Route to the LOGIN_BIND scene, shared by the close button and by the fallback taken when no
     * channel items can be built.
     */
    private Route loginSelection;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // resources must be assigned before setupViews, because setupViews resolves every view id
        // through it.
        resources = ResourceHelper.getInstance();
        View v = ResourceHelper.getInstance().inflate(context, R.layout.netease_mpay_oversea__channel_login_home, container, false);
        loginSelection = new SceneRoute(Scene.LOGIN_BIND);
        setupViews(v);
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible; hiding it leaves the shortcut's visibility
        // unchanged.
        if (!hidden) {
            // When quick login is disabled, the shortcut keeps the visibility setupViews derived
            // from the login history.
            if (Sdk.getLoginConfig().getQuickLoginSetting().enabled) {
                QuickLoginAccount appQuickLoginAccountInfo = new UserData(context, loginAccount).getQuickLoginAccount();
                // the same availability check as setupViews
                if (appQuickLoginAccountInfo.isLoggedIn() || !appQuickLoginAccountInfo.isAvailable()) {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.VISIBLE);
                    }
                }
            }
            reportPage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        reportPage();
    }

    /**
     * Reports "channel_login" to the host when it is an MpayActivity, and to the tracker whenever
     * a context is attached. Runs on every start and on every un-hide.
     */
    private void reportPage() {
        if (context instanceof MpayActivity) {
            ((MpayActivity) context).setPageName("channel_login");
        }
        if (context != null) {
            Tracker.getInstance().trackPage(context, "channel_login");
        }
    }

    /**
     * Reads the current configuration on each call, so the result follows rotation; it needs an
     * attached context.
     */
    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Private, so the account and callback can only be set through the Builder; it returns this so
     * build can chain it.
     */
    private LoginHomeFragment init(String loginAccount, ChannelLoginHelper.Callback listener) {
        this.listener = listener;
        this.loginAccount = loginAccount;
        return this;
    }

    /**
     * Collects the account and callback for a new fragment. Either may be left unset and arrives
     * as null.
     */
    public static class Builder {

        private String loginAccount;
        private ChannelLoginHelper.Callback listener;

        public Builder setAccount(String loginAccount) {
            this.loginAccount = loginAccount;
            return this;
        }

        public Builder setListener(ChannelLoginHelper.Callback listener) {
            this.listener = listener;
            return this;
        }

        public LoginHomeFragment build() {
            return new LoginHomeFragment().init(loginAccount, listener);
        }
    }

    /**
     * Wires up the close button, then one anchor view per channel item, then the shortcut, which
     * is added last in the container's child order.
     */
    public void setupViews(View rootView) {

        // 关闭按钮
        View backBtn = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__close));
        // Closing does not remove the fragment itself; it routes to the login/bind scene and lets
        // the callback decide.
        backBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onRoute(loginSelection);
                }
            }
        }.wrap());

        ViewGroup anchorTargetView = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__channel_login_home));
        ArrayList<ChannelItem<ChannelItem.Data>> items = new ArrayList<>();
        ArrayList<ChannelInfo> channelLoginTypes = Sdk.getLoginConfig().getChannelLoginTypes();
        boolean isLandScape = isLandscape();
        int anchorGravity = anchorGravity();

        // The true flag and the landscape flag go to buildItems together with the configured
        // types. The result can be empty even when types are configured.
        items.addAll(ChannelLoginHelper.buildItems(context, loginAccount, channelLoginTypes, true, isLandScape));
        // With no configured types or no buildable items, the screen routes to login/bind at once.
        // Execution still continues below and adds the shortcut view.
        if (channelLoginTypes == null || channelLoginTypes.isEmpty() || items.isEmpty()) {
            if (listener != null) {
                listener.onRoute(loginSelection);
            }
        } else {
            int anchorsCount = items.size();
            // The adapter only creates the item views here; each view is added to the container by
            // hand with its own layout params.
            ChannelAnchorAdapter adapter = new ChannelAnchorAdapter(context, isLandScape, items, listener);
            for (int i = 0; i < anchorsCount; i++) {
                View itemView = adapter.getView(i, null, anchorTargetView);
                FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, anchorGravity);
                // The keys contain the item count and the index, so each count has its own
                // arrangement. For example, with 3 items the second item reads
                // "netease_mpay_oversea__channel_item_3_1_x" and
                // "netease_mpay_oversea__channel_item_3_1_y".
                String xKey = "netease_mpay_oversea__channel_item_" + anchorsCount + "_" + i + "_x";
                String yKey = "netease_mpay_oversea__channel_item_" + anchorsCount + "_" + i + "_y";
                int x = ResourceHelper.getInstance().getDimension(xKey);
                int y = ResourceHelper.getInstance().getDimension(yKey);
                // x becomes the left margin and y the bottom margin; the top and right margins
                // stay 0, relative to the shared anchor gravity.
                itemLayoutParams.setMargins(x, 0, 0, y);
                Logger.debug("left:" + x + "right:" + y);
                anchorTargetView.addView(itemView, itemLayoutParams);
            }
        }

        // Inflated without a parent so it can be added below with its own params. If inflation
        // returns null, setupViews ends here with no shortcut and no click handler.
        lastLoginView = ResourceHelper.getInstance().inflate(context, R.layout.netease_mpay_oversea__channel_login_last_type, null, false);
        if (lastLoginView == null) {
            return;
        }
        FrameLayout.LayoutParams lastLoginItemLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, anchorGravity);
        // The shortcut uses fixed anchor keys, so its position does not depend on how many channel
        // items there are.
        int lastLoginItemX = ResourceHelper.getInstance().getDimension("netease_mpay_oversea__channel_item_anchor_x");
        int lastLoginItemY = ResourceHelper.getInstance().getDimension("netease_mpay_oversea__channel_item_anchor_y");
        lastLoginItemLayoutParams.setMargins(lastLoginItemX, 0, 0, lastLoginItemY);
        anchorTargetView.addView(lastLoginView, lastLoginItemLayoutParams);

        TextView lastLoginTyeTextView;
        ImageView lastLoginTypeIconImageView;

        lastLoginType = new UserData(context, loginAccount).getLoginHistory().getLastLoginType();

        // An enabled quick-login setting takes precedence. The shortcut then shows quick login or
        // nothing, and the stored last type is never displayed.
        if (Sdk.getLoginConfig().getQuickLoginSetting().enabled) {
            QuickLoginAccount appQuickLoginAccountInfo = new UserData(context, loginAccount).getQuickLoginAccount();
            // Hidden when the quick-login account is already logged in or is not available.
            if (appQuickLoginAccountInfo.isLoggedIn() || !appQuickLoginAccountInfo.isAvailable()) {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.INVISIBLE);
                }
            } else {
                // 设置一键登录
                ChannelItem.Style lastLoginItem = ChannelItem.getStyle(getActivity(), LoginType.QUICK_LOGIN, true);
                // These lookups on rootView find children of lastLoginView, because that view was
                // just added under the container inside rootView.
                lastLoginTyeTextView = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__channel_login_last_text));
                lastLoginTypeIconImageView = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__channel_login_last_icon));
                if (lastLoginTyeTextView != null) {
                    lastLoginTyeTextView.setText(context.getString(R.string.netease_mpay_oversea__quick_login));
                }
                if (lastLoginTypeIconImageView != null) {
                    lastLoginTypeIconImageView.setImageDrawable(lastLoginItem.getIcon());
                }
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                    // From here on, a click on the shortcut logs in with quick login instead of
                    // the type from the history.
                    lastLoginType = LoginType.QUICK_LOGIN;
                }
            }
        } else {

            // A missing or UNKNOWN history entry hides the shortcut.
            if (lastLoginType != null && !LoginType.UNKNOWN.equals(lastLoginType)) {
                // The shortcut shows only if the game config supports the type's channel id and
                // the login config enables the type; failing either check hides it.
                if (!Sdk.getGameConfig().isChannelSupported(lastLoginType.getChannelId()) || !Sdk.getLoginConfig().isChannelEnabled(lastLoginType)) {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.INVISIBLE);
                    }
                } else {

                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.VISIBLE);
                    }
                    ChannelItem.Style lastLoginItem = ChannelItem.getStyle(getActivity(), lastLoginType, true);
                    lastLoginTyeTextView = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__channel_login_last_text));
                    lastLoginTypeIconImageView = rootView.findViewById(resources.resolve(R.id.netease_mpay_oversea__channel_login_last_icon));
                    if (lastLoginTyeTextView != null) {
                        lastLoginTyeTextView.setText(context.getString(R.string.netease_mpay_oversea__login_channel_last_login));
                    }
                    if (lastLoginTypeIconImageView != null) {
                        lastLoginTypeIconImageView.setImageDrawable(lastLoginItem.getIcon());
                    }
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (lastLoginView != null) {
            lastLoginView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (listener != null) {
                        // Reads the field when the click happens, so it sends whichever type
                        // setupViews settled on.
                        listener.onLogin(lastLoginType);
                    }
                    // The QUICK_LOGIN event is tracked for quick login, and "last_login" for any
                    // other type.
                    Tracker.getInstance().trackClick(context,
                            LoginType.QUICK_LOGIN == lastLoginType ? Tracker.Events.QUICK_LOGIN : "last_login");
                }
            }.wrap());
        }
    }

    /**
     * Maps the anchor-mode integer resource to a gravity laid out like a 3×3 keypad: 1–3 along the
     * top, 4–6 in the middle, 7–9 along the bottom, each row left to right. Mode 8 and any
     * unlisted value give bottom-centre; for example, mode 6 gives CENTER_VERTICAL|RIGHT.
     */
    public int anchorGravity() {
        switch (ResourceHelper.getInstance().getInteger(R.integer.netease_mpay_oversea__channel_login_anchor_mode)) {
            case 1:
                return Gravity.TOP | Gravity.LEFT;
            case 2:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 3:
                return Gravity.TOP | Gravity.RIGHT;
            case 4:
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case 5:
                return Gravity.CENTER;
            case 6:
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case 7:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 9:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case 8:
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }
}
