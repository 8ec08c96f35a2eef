/*
 * Plain stand-in for the sign-in SDK's screen host (com.netease.mpay.oversea; sign-in is not
 * rebuilt): an androidx FragmentActivity that shows the login screens and runs what they ask for.
 * Page "login": the home screen; "bind": the channel list, whose choice is linked to the current
 * guest account; "manager": the account page in a HostFragment. A chosen channel logs in through
 * AccountManager off the main thread, with the account stored for that channel when there is one. The sign-in of the google and facebook channels is a plain
 * stand-in: its id token is made from the channel and the device id. The result goes to SdkMgr.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.common.Scene;
import com.netease.mpay.oversea.config.SdkConfig;
import com.netease.mpay.oversea.core.ApiException;
import com.netease.mpay.oversea.core.Sdk;
import com.netease.mpay.oversea.data.DataStore;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.model.User;
import com.netease.mpay.oversea.data.quicklogin.QuickLoginAccount;
import com.netease.mpay.oversea.data.store.AccountStore;
import com.netease.mpay.oversea.login.Account;
import com.netease.mpay.oversea.login.AccountManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.ui.ChannelLoginHelper;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.channellogin.HostFragment;
import com.netease.mpay.oversea.ui.channellogin.LoginHomeFragment;
import com.netease.mpay.oversea.ui.channellogin.MoreChannelsDialogFragment;
import com.netease.mpay.oversea.ui.channellogin.QuickLoginDialog;
import com.netease.mpay.oversea.ui.listener.QuickLoginListener;
import com.netease.mpay.oversea.ui.presenter.PresenterConfig;
import com.netease.mpay.oversea.ui.presenter.ViewFactory;
import com.netease.mpay.oversea.ui.route.Route;
import com.netease.mpay.oversea.ui.route.SceneRoute;
import com.netease.mpay.oversea.widget.alert.AlertCallback;
import com.netease.mpay.oversea.widget.alert.ErrorAlert;
import com.netease.mpay.oversea.widget.log.Logger;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MpayActivity extends FragmentActivity implements ChannelLoginHelper.Callback, QuickLoginListener {
    public static final String EXTRA_PAGE = "page";
    public static final String PAGE_LOGIN = "login";
    public static final String PAGE_BIND = "bind";
    public static final String PAGE_MANAGER = "manager";
    public static final String TAG_HOME = "home";
    public static final String TAG_MORE = "more_channels";
    public static final String TAG_QUICK = "quick_login";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private String page;
    private String pageName;
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Sdk.getContext() == null) {
            Sdk.init(this);
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        page = getIntent().getStringExtra(EXTRA_PAGE) == null ? PAGE_LOGIN : getIntent().getStringExtra(EXTRA_PAGE);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = null;
        if (PAGE_MANAGER.equals(page)) {
            fragment = new HostFragment.Builder().setViewFactory(new ViewFactory() {
                @Override
                public View createView(Activity activity, String type) {
                    return accountPage();
                }
            }).setConfig(new PresenterConfig("account_manager")).build();
        } else if (PAGE_LOGIN.equals(page)) {
            fragment = new LoginHomeFragment.Builder().setAccount(Sdk.getGameConfig().getLoginAccount()).setListener(this).build();
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, TAG_HOME).commitNow();
        } else {
            onRoute(new SceneRoute(Scene.LOGIN_BIND));
        }
    }

    public void setPageName(String name) {
        pageName = name;
    }

    public String getPageName() {
        return pageName;
    }

    private AccountStore store() {
        return AccountStore.getInstance(this, SdkConfig.getInstance().getDeviceId());
    }

    private DataStore dataStore() {
        return new DataStore(this, Sdk.getGameConfig().getGameId());
    }

    private Account currentAccount() {
        User user = dataStore().getUserStore().getCurrentUser();
        return user == null ? null : store().getAccount(user.uid);
    }

    /** The sign-in answer of a channel: the device id for a guest, else a token of the channel and the device. */
    private static String openIdFor(LoginType type) {
        String deviceId = SdkConfig.getInstance().getDeviceId();
        return type == LoginType.GUEST ? deviceId : type.getAuthKey() + "-token-" + deviceId;
    }

    @Override
    public void onRoute(Route route) {
        if (route instanceof SceneRoute && ((SceneRoute) route).scene == Scene.LOGIN_BIND
                && getSupportFragmentManager().findFragmentByTag(TAG_MORE) == null) {
            new MoreChannelsDialogFragment.Builder().setListener(this).build().show(getSupportFragmentManager(), TAG_MORE);
        }
    }

    @Override
    public void onLogin(LoginType type) {
        if (type == LoginType.QUICK_LOGIN) {
            new QuickLoginDialog.Builder().setActivity(this).setListener(this)
                    .setLoginData(new TransmissionData.LoginData(LoginMode.QUICK_LOGIN, null, null))
                    .build().show(getSupportFragmentManager(), TAG_QUICK);
        } else if (type != null && type != LoginType.UNKNOWN) {
            run(type, null);
        }
    }

    @Override
    public void onLogin(QuickLoginAccount account) {
        Account stored = store().getAccount(account.key);
        if (stored != null) {
            run(LoginType.fromAuthKey(stored.authType), stored);
        }
    }

    @Override
    public void onClose() {
        Logger.debug("quick login closed");
    }

    @Override
    public void onCancel() {
        report(SdkMgr.LOGIN_CANCELLED, null);
        finish();
    }

    @Override
    public void onRestoreAccount() {
        Logger.debug("account restore is not offered");
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    private void run(final LoginType type, final Account cached) {
        final String openId = openIdFor(type);
        final boolean bind = PAGE_BIND.equals(page);
        final Account current = bind ? currentAccount() : null;
        final Account stored = cached != null || bind ? cached : store().findByAuth(type.getAuthKey());
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountManager manager = AccountManager.getInstance();
                    final Account account = bind ? manager.bindAccount(MpayActivity.this, type, openId, current)
                            : stored != null ? manager.loginWithCachedAccount(MpayActivity.this, type, stored)
                            : manager.login(MpayActivity.this, type, openId, null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            done(account, type);
                        }
                    });
                } catch (final ApiException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failed(e);
                        }
                    });
                }
            }
        });
    }

    private void done(Account account, LoginType type) {
        if (account == null) {
            report(SdkMgr.LOGIN_FAILED, null);
            finish();
            return;
        }
        store().saveAccount(account);
        dataStore().getUserStore().setCurrentUser(account.accountId,
                PAGE_BIND.equals(page) ? type : LoginType.fromAuthKey(account.authType));
        report(SdkMgr.LOGIN_SUCCESS, account);
        finish();
    }

    private void failed(ApiException e) {
        String msg = e.error.msg != null ? e.error.msg : getString(R.string.netease_mpay_oversea__login_network_err_others);
        ErrorAlert.create(this, new com.netease.mpay.oversea.error.ApiError(e.error.code, msg), new AlertCallback() {
            @Override
            public void onClosed() {
                report(SdkMgr.LOGIN_FAILED, null);
                finish();
            }
        }).show();
    }

    private void report(int code, Account account) {
        if (!reported && SdkMgr.getInst() != null) {
            reported = true;
            SdkMgr.getInst().onAccountResult(page, code, account == null ? null : account.accountId);
        }
    }

    private View accountPage() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        Account account = currentAccount();
        text.setText(account == null ? "Not logged in" : "Account " + account.accountId + " " + account.authMap.keySet());
        Button logout = new Button(this);
        logout.setText("Log out");
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SdkMgr.getInst() != null) {
                    SdkMgr.getInst().ntLogout();
                }
                finish();
            }
        });
        page.addView(text);
        page.addView(logout);
        return page;
    }
}
