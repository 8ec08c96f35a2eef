/*
 * Shows a dialog that lists saved quick-login accounts, lets the user log in with one, or switches
 * to an edit mode for deleting entries. The Builder passes the activity, listener and login data
 * to init. onCreateView then loads the current user and the quick-login store and calls
 * setupViews, which filters the stored accounts into mItems and wires the adapter and buttons.
 * Item taps record the last login type and key, which onActivityResult reads when a login result
 * returns, to delete that account or to open a guide or channel login. Removing the last account
 * closes the dialog.
 */
package com.netease.mpay.oversea.ui.channellogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginChannel;
import com.netease.mpay.oversea.data.model.User;
import com.netease.mpay.oversea.data.quicklogin.QuickLoginAccount;
import com.netease.mpay.oversea.data.quicklogin.QuickLoginStore;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.res.ResourceManager;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.adapter.DividerDecoration;
import com.netease.mpay.oversea.ui.adapter.ItemSpacingDecoration;
import com.netease.mpay.oversea.ui.adapter.QuickLoginAdapter;
import com.netease.mpay.oversea.widget.ConfirmDialogs;
import com.netease.mpay.oversea.widget.ImmersiveHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public class QuickLoginDialog extends DialogFragment {
    /**
     * Toggled by the edit button, which copies the new mode onto every item before refreshing the
     * adapter.
     */
    private QuickLoginAdapter.EditMode mEditMode = QuickLoginAdapter.EditMode.NORMAL;

    private com.netease.mpay.oversea.ui.listener.QuickLoginListener listener;
    private Context context;
    private Activity activity;

    /**
     * Filled in setupViews and handed to the adapter; the edit toggle and deleteAccount change
     * this list or its items and then call notifyDataSetChanged.
     */
    ArrayList<QuickLoginAdapter.ItemModel> mItems;
    QuickLoginAdapter adapter;
    private com.netease.mpay.oversea.ui.LoginHelper loginHelper;

    /**
     * Supplies the callback that handleLoginSuccess reports a successful login to.
     */
    protected TransmissionData.LoginData loginData;

    // 简化模式
    private boolean simpleMode = false;

    @Override
    public void show(FragmentManager manager, String tag) {
        // These reflective writes set the same DialogFragment flags that its own show sets; the
        // commit uses commitAllowingStateLoss, so adding the dialog does not throw after the host
        // has saved its state.
        setFieldValue("mDismissed", false);
        setFieldValue("mShownByMe", true);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setFieldValue("mDismissed", false);
        setFieldValue("mShownByMe", true);
        transaction.add(this, tag);
        // The transaction variant also resets mViewDestroyed and stores the commit's id in
        // mBackStackId, which it then returns.
        setFieldValue("mViewDestroyed", false);
        int mBackStackId = transaction.commitAllowingStateLoss();
        setFieldValue("mBackStackId", mBackStackId);
        return mBackStackId;
    }

    /**
     * Private so that the Builder is the way in; it also builds the LoginHelper from the given
     * activity.
     */
    private QuickLoginDialog init(Activity activity, com.netease.mpay.oversea.ui.listener.QuickLoginListener listener, TransmissionData.LoginData loginData) {
        this.listener = listener;
        this.activity = activity;
        this.loginHelper = new com.netease.mpay.oversea.ui.LoginHelper(activity);
        this.loginData = loginData;
        return this;
    }

    public static class Builder {
        private Activity activity;
        private com.netease.mpay.oversea.ui.listener.QuickLoginListener listener;
        private TransmissionData.LoginData loginData;

        public Builder setListener(com.netease.mpay.oversea.ui.listener.QuickLoginListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLoginData(TransmissionData.LoginData loginData) {
            this.loginData = loginData;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Values left unset are passed to init as null.
         */
        public QuickLoginDialog build() {
            return new QuickLoginDialog().init(this.activity, this.listener, this.loginData);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This attached context, not the builder's activity, is used for the data stores, strings,
        // the adapter and the delete prompt.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only drops the title area.
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * A dialog that the system recreated has no listener, as in dismissDialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields must be set before setupViews, which reads resourceManager, cachedAccount
        // and accountStore.
        resourceManager = ResourceManager.getInstance();
        // Both stores are keyed by the current game id; setupViews handles a null current user.
        cachedAccount = new com.netease.mpay.oversea.data.DataStore(context, com.netease.mpay.oversea.core.SdkContext.getInstance().getGameId()).getUserStore().getCurrentUser();
        accountStore = new com.netease.mpay.oversea.data.DataStore(context, com.netease.mpay.oversea.core.SdkContext.getInstance().getGameId()).getQuickLoginStore();
        View rootView = ResourceManager.getInstance().inflate(context, R.layout.netease_mpay_oversea__channel_quick_login, container, false);
        setupViews(rootView);
        // getDialog returns null when the fragment is not shown as a dialog, and then the window
        // setup is skipped.
        Dialog dialog = getDialog();
        com.netease.mpay.oversea.trackers.Tracker.getInstance().trackDialog(dialog);
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.1f); // 设置dialog背后的灰暗程度
            window.getDecorView().setPadding(0, 0, 0, 0); // clear the default padding
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is centred, full width and as tall as its content, and has the
            // transparent background set above.
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            // 切换到沉侵式模式
            ImmersiveHelper.enterImmersive(window);
        }
        return rootView;
    }

    /**
     * prepare runs before super.onStart, which shows the dialog window, and enterImmersive and
     * finishShow run after it; trackPage then reports the page on each start.
     */
    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            ImmersiveHelper.prepare(dialog.getWindow());
        }
        super.onStart();
        if (null != dialog) {
            ImmersiveHelper.enterImmersive(dialog.getWindow());
            ImmersiveHelper.finishShow(dialog.getWindow());
        }
        trackPage();
    }

    private ResourceManager resourceManager;

    /**
     * Returns silently for a null root or context. resourceManager, cachedAccount and accountStore
     * must already be set, and every view looked up here is dereferenced without a null check.
     */
    public void setupViews(View rootView) {
        if (rootView == null) {
            return;
        }

        Context context = rootView.getContext();
        if (context == null) {
            return;
        }
        // simpleMode is the inverse of the configured showTitle flag. It hides the title region,
        // picks the simple item layout, allows two columns, and drops the account name from the
        // delete prompt.
        simpleMode = !com.netease.mpay.oversea.core.SdkContext.getConfig().getQuickLoginConfig().showTitle;

        final RecyclerView quickLoginList = (RecyclerView) rootView.findViewById(
                resourceManager.getResId(R.id.netease_mpay_oversea__quick_login_list));
        View titleRegion = rootView.findViewById(resourceManager.getResId(R.id.netease_mpay_oversea__title_region));
        titleRegion.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
        final boolean landscape = isLandscape(context);
        // 返回至渠道登录
        rootView.findViewById(resourceManager.getResId(R.id.netease_mpay_oversea__back)).setOnClickListener(new
                                                                                                com.netease.mpay.oversea.widget.ClickHandler() {
            @Override
            protected void onViewClick(View v) {
                dismissDialog();
            }
        }.toListener());
        mItems = new ArrayList<>();
        // Keeps only accounts that exist, are not disabled, and have quick login enabled. It also
        // skips the current user's uid when that user is temporary. List order follows the store's
        // key order.
        for (String str : accountStore.getKeys()) {
            QuickLoginAccount loginInfo = accountStore.get(str);
            if (loginInfo == null) {
                continue;
            }
            if(loginInfo.isDisabled()) {
                //  不可用帐号
                continue;
            }
            if(!loginInfo.quickLoginEnabled) {
                //  支持快速登录的帐号
                continue;
            }
            if(cachedAccount != null && cachedAccount.isTemporary() && loginInfo.uid.equals(cachedAccount.uid)){
                // 临时帐号
                continue;
            }
            QuickLoginAdapter.ItemModel itemModel = new QuickLoginAdapter.ItemModel();
            if (cachedAccount != null && !cachedAccount.isLoggedIn()) {
                // 比较结果未被使用
                cachedAccount.uid.equals(loginInfo.uid);
            }
            // The channel comes from the stored numeric login type.
            itemModel.channel = LoginChannel.fromValue(loginInfo.loginType);
            itemModel.account = loginInfo;
            mItems.add(itemModel);
        }
        quickLoginList.addItemDecoration(new DividerDecoration(this.context, R.drawable.netease_mpay_oversea__login_popup_line));
        // Two columns only in simple mode on a landscape screen: portrait always gives 1, and
        // landscape with the title shown also gives 1.
        int spanCount = 1;
        if(simpleMode && landscape) {
            spanCount = 2;
        }
        // Landscape adds vertical spacing from a dimension resource and passes the same span count
        // that the grid uses.
        if(landscape) {
            int vSpacing = context.getResources().getDimensionPixelSize(ResourceManager.getInstance().getResId(R.dimen.netease_mpay_oversea__margin_85));
            quickLoginList.addItemDecoration(new ItemSpacingDecoration(spanCount, vSpacing, 0));
        }
        adapter = new QuickLoginAdapter(this.context, simpleMode ? R.layout.netease_mpay_oversea__channel_quick_login_item_simple : R.layout.netease_mpay_oversea__channel_quick_login_item,spanCount, true, mItems, new QuickLoginAdapter.ItemListener() {
            @Override
            public void onDeleteItem(int position, QuickLoginAccount model) {
                // Both callbacks record the tapped account's type and key before acting, because
                // onActivityResult reads them after a result returns.
                lastLoginType = model.loginType;
                lastAccountKey = model.key;
                showDeleteConfirm(model);
            }

            @Override
            public void onLoginItem(int position, QuickLoginAccount model) {
                lastLoginType = model.loginType;
                lastAccountKey = model.key;
                // Without a listener, tapping an account only records it.
                if (QuickLoginDialog.this.listener != null) {
                    QuickLoginDialog.this.listener.onLogin(model);
                }
            }
        });
        quickLoginList.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, spanCount);
        quickLoginList.setLayoutManager(layoutManager);
        final TextView editIcon = (TextView) rootView.findViewById(resourceManager.getResId(R.id.netease_mpay_oversea__quick_login_edit_icon));
        final TextView editText = (TextView) rootView.findViewById(resourceManager.getResId(R.id.netease_mpay_oversea__quick_login_edit_text));
        rootView.findViewById(resourceManager.getResId(R.id.netease_mpay_oversea__quick_login_edit)).setOnClickListener(
                new com.netease.mpay.oversea.widget.ClickHandler() {
                    @Override
                    protected void onViewClick(View v) {
                        // Switches between NORMAL and EDITOR, swaps the button text and icon
                        // visibility, copies the mode onto every item and tracks an event; the
                        // adapter is refreshed after either branch.
                        switch (mEditMode) {
                            case NORMAL:
                                mEditMode = QuickLoginAdapter.EditMode.EDITOR;
                                editIcon.setVisibility(View.GONE);
                                editText.setText(QuickLoginDialog.this.context.getString(R.string.netease_mpay_oversea__quick_login_complete));
                                for (QuickLoginAdapter.ItemModel itemModel : mItems) {
                                    itemModel.editMode = mEditMode;
                                }
                                com.netease.mpay.oversea.trackers.Tracker.getInstance().trackEvent(activity, "edit");
                                break;
                            case EDITOR:
                                mEditMode = QuickLoginAdapter.EditMode.NORMAL;
                                editIcon.setVisibility(View.VISIBLE);
                                editText.setText(QuickLoginDialog.this.context.getString(R.string.netease_mpay_oversea__quick_login_editor));
                                for (QuickLoginAdapter.ItemModel itemModel : mItems) {
                                    itemModel.editMode = mEditMode;
                                }
                                com.netease.mpay.oversea.trackers.Tracker.getInstance().trackEvent(activity, "edit_confirm");
                                break;
                            default:
                                break;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }.toListener());
    }

    /**
     * Used by the back button and when the list becomes empty; dismiss does not trigger onCancel,
     * so the listener is told here directly.
     */
    private void dismissDialog() {
        dismiss();
        if(listener != null) {
            listener.onClose();
        }
    }

    private User cachedAccount;
    private QuickLoginStore accountStore;

    /**
     * These start as UNKNOWN and null and change only on item taps, so a result that arrives
     * before any tap sees these defaults.
     */
    private int lastLoginType = LoginChannel.UNKNOWN.getValue();
    private String lastAccountKey = null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request codes share the same do-while(false) shape, where break just leaves the
        // block; any other request code is ignored.
        if(27 == requestCode) {
            // A null parse result ends the handling.
            com.netease.mpay.oversea.ui.LoginHelper.Result result = loginHelper.parseResult(data);
            do {
                if(result == null) {
                    break;
                }
                // 取消
                if(com.netease.mpay.oversea.ui.LoginHelper.ResultType.CANCEL == result.type) {
                    // A cancel shows an alert only when the result carries an error. When the
                    // alert closes, error code 10012 deletes the account whose key is in
                    // lastAccountKey at that moment.
                    if (result instanceof com.netease.mpay.oversea.ui.LoginHelper.FailedResult) {
                        com.netease.mpay.oversea.ui.LoginHelper.FailedResult failed = (com.netease.mpay.oversea.ui.LoginHelper.FailedResult) result;
                        final com.netease.mpay.oversea.error.ApiError ex = failed.error;
                        com.netease.mpay.oversea.widget.log.Logger.debug("Login Failed:" + ex.code);
                        com.netease.mpay.oversea.widget.alert.ErrorAlert.create(activity, failed.error, new com.netease.mpay.oversea.widget.alert.AlertCallback() {
                            @Override
                            public void onClosed() {
                                if (ex.code == 10012) {
                                    deleteAccount(lastAccountKey);
                                }
                            }
                        }).show();
                    }
                }
                // 登录
                else if (com.netease.mpay.oversea.ui.LoginHelper.ResultType.LOGIN_SUCCESS == result.type) {
                    // A success is handed to the callback carried in loginData.
                    loginHelper.handleLoginSuccess(data, loginData.getCallback());
                    break;
                } else {
                    break;
                }
            }while(false);
        }
        else if(30 == requestCode) {
            com.netease.mpay.oversea.ui.LoginHelper.Result result = loginHelper.parseResult(data);
            do {
                if(result == null) {
                    break;
                }
                // 取消
                if(com.netease.mpay.oversea.ui.LoginHelper.ResultType.CANCEL == result.type) {
                    if (result instanceof com.netease.mpay.oversea.ui.LoginHelper.FailedResult) {
                        com.netease.mpay.oversea.ui.LoginHelper.FailedResult failed = (com.netease.mpay.oversea.ui.LoginHelper.FailedResult) result;
                        final com.netease.mpay.oversea.error.ApiError ex = failed.error;
                        com.netease.mpay.oversea.widget.log.Logger.debug("Login Failed:" + ex.code);
                        com.netease.mpay.oversea.widget.alert.ErrorAlert.create(activity, failed.error, new com.netease.mpay.oversea.widget.alert.AlertCallback() {
                            @Override
                            public void onClosed() {
                                if (ex.code == 10012) {
                                    deleteAccount(lastAccountKey);
                                }
                            }
                        }).show();
                    }
                }
                // 登录
                else if (com.netease.mpay.oversea.ui.LoginHelper.ResultType.LOGIN_SUCCESS == result.type) {
                    loginHelper.handleLoginSuccess(data, loginData.getCallback());
                    break;
                }
                else if(com.netease.mpay.oversea.ui.LoginHelper.ResultType.LOGOUT == result.type) {
                    // Uses the channel of the last tapped account. A QUICK_LOGIN logout opens the
                    // quick-login guide only when that channel is known, available in the SDK and
                    // enabled in the config.
                    LoginChannel loginType = LoginChannel.fromValue(lastLoginType);
                    if(loginType != LoginChannel.UNKNOWN
                            && result.loginMode == LoginMode.QUICK_LOGIN
                            && com.netease.mpay.oversea.core.SdkContext.getInstance().isChannelAvailable(lastLoginType)
                            && com.netease.mpay.oversea.core.SdkContext.getConfig().isChannelEnabled(loginType)) {
                        com.netease.mpay.oversea.Launcher.startQuickLoginGuide(activity,
                                new TransmissionData.LoginData(LoginMode.QUICK_LOGIN_GUIDE, result.extra, null));
                    } else if(loginType != LoginChannel.UNKNOWN
                            && result.loginMode == LoginMode.QUICK_LOGIN_GUIDE) {
                        // A QUICK_LOGIN_GUIDE result is cast to GuideResult, and the channel it
                        // names is opened only when available and enabled; otherwise its error is
                        // shown as a dialog.
                        com.netease.mpay.oversea.ui.LoginHelper.GuideResult guideResult = (com.netease.mpay.oversea.ui.LoginHelper.GuideResult) result;
                        com.netease.mpay.oversea.core.SdkContext sdkContext = com.netease.mpay.oversea.core.SdkContext.getInstance();
                        if(sdkContext.isChannelAvailable(guideResult.channel)
                                && com.netease.mpay.oversea.core.SdkContext.getConfig().isChannelEnabled(LoginChannel.fromValue(guideResult.channel))) {
                            com.netease.mpay.oversea.Launcher.startChannelLogin(activity, guideResult.channel,
                                    new TransmissionData.LoginData(LoginMode.QUICK_LOGIN_GUIDE, result.extra, null));
                        } else {
                            // The cast to FailedResult and the alert are inside a try block, so a
                            // result of another type, or one without an error, shows nothing
                            // instead of throwing.
                            try {
                                ((com.netease.mpay.oversea.ui.LoginHelper.FailedResult) result).error.displayMode = com.netease.mpay.oversea.error.DisplayMode.DIALOG;
                                com.netease.mpay.oversea.widget.alert.ErrorAlert.create(activity, ((com.netease.mpay.oversea.ui.LoginHelper.FailedResult) result).error, null).show();
                            } catch(Exception e){
                            }
                        }
                    } else {
                        try {
                            ((com.netease.mpay.oversea.ui.LoginHelper.FailedResult) result).error.displayMode = com.netease.mpay.oversea.error.DisplayMode.DIALOG;
                            com.netease.mpay.oversea.widget.alert.ErrorAlert.create(activity, ((com.netease.mpay.oversea.ui.LoginHelper.FailedResult) result).error, null).show();
                        } catch(Exception e){
                        }
                    }
                } else {
                    break;
                }
            }while(false);
        }
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Builds the name shown in the prompt from the nickname. The account name is added in
     * parentheses only outside simple mode and only when it is non-empty and not "--". For
     * example, nickname "Ann" with account "ann01" gives "Ann (ann01)".
     */
    private void showDeleteConfirm(final QuickLoginAccount model) {
        if(model == null) {
            return;
        }
        StringBuilder displayNameBuilder = new StringBuilder();
        displayNameBuilder.append(model.nickname);
        if(!simpleMode && !TextUtils.isEmpty(model.accountName) && !model.accountName.equals("--")) {
            displayNameBuilder.append(" (");
            displayNameBuilder.append(model.accountName);
            displayNameBuilder.append(")");
        }
        // Casts the attached context to Activity; confirming deletes the account by its key, and
        // both choices are tracked.
        ConfirmDialogs.show((Activity) context, LoginChannel.fromValue(model.loginType), displayNameBuilder.toString(),
                context.getString(R.string.netease_mpay_oversea__quick_login_delete_warning),
                context.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount(model.key);
                        com.netease.mpay.oversea.trackers.Tracker.getInstance().trackEvent(activity, "delete_confirmed");
                    }
                } ,
                context.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.netease.mpay.oversea.trackers.Tracker.getInstance().trackEvent(activity, "delete_canceled");
                    }
                });
    }

    /**
     * Removes the key from a newly opened store, drops every list item whose account key matches,
     * and refreshes the adapter. It closes the dialog once no accounts remain; for example,
     * deleting the only account calls dismissDialog and the listener's onClose.
     */
    private void deleteAccount(String key){
        com.netease.mpay.oversea.widget.log.Logger.debug("key:" + key);
        new com.netease.mpay.oversea.data.DataStore(context, com.netease.mpay.oversea.core.SdkContext.getInstance().getGameId()).getQuickLoginStore().remove(key);
        // Iterator.remove is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        for (Iterator<QuickLoginAdapter.ItemModel> it = mItems.iterator(); it.hasNext(); ){
            QuickLoginAdapter.ItemModel entry = it.next();
            QuickLoginAccount loginModel = entry.account;
            if(loginModel != null && loginModel.key.equals(key)) {
                it.remove();
            }
        }

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if(mItems.isEmpty()) {
            dismissDialog();
        }
    }

    /**
     * Runs on each onStart; the page name is set on an MpayActivity host and tracked for any
     * non-null context.
     */
    private void trackPage() {
        if (context instanceof MpayActivity) {
            ((MpayActivity) context).setPageName("quick_login_list");
        }
        if (context != null) {
            com.netease.mpay.oversea.trackers.Tracker.getInstance().trackPage(context, "quick_login_list");
        }
    }

    // 触发LoginMode类的初始化
    static {
        LoginMode loginType = LoginMode.QUICK_LOGIN;
    }

    /**
     * Writes one of DialogFragment's own fields; any failure is silently ignored.
     */
    public void setFieldValue(String fieldName, Object value) {
        // An empty name returns at once. The lookup is on DialogFragment itself, not on this
        // subclass, because the fields named in show are declared there.
        if(TextUtils.isEmpty(fieldName)){
            return;
        }
        try{
            Field field = DialogFragment.class.getDeclaredField(fieldName);
            // setAccessible is needed before a private field can be written.
            field.setAccessible(true);
            field.set(this, value);
        }
        catch (Exception e){
        }
    }

}
