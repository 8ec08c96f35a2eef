/*
 * Stand-in for the platform SDK (UniSdk) manager. It keeps one instance and one property map,
 * loads the channel plug-ins named by the manifest meta-data UNISDK_PLUGINS through their
 * (Context) constructor, forwards the activity lifecycle, extend calls and custom events to them,
 * shares through Android's share sheet and opens web pages through an intent. Billing is a plain
 * stand-in: every order is answered unpaid. Login, logout, guest bind and the account page run
 * through the sign-in SDK's screens (MpayActivity) and AccountManager, pointed at the auth server
 * named by the MPAY_AUTH_URL meta-data (AccountManager.setConfig).
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.core.Sdk;
import com.netease.mpay.oversea.data.DataStore;
import com.netease.mpay.oversea.data.UserStore;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.AccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkMgr {
    public static final String PLUGINS_META = "UNISDK_PLUGINS";
    /** The code the game reads as a finished init; 0 means a plug-in failed. */
    public static final int INIT_OK = 1;
    public static final int INIT_FAILED = 0;
    private static final String TAG = "UniSdk";

    private static SdkMgr inst;

    private final Activity activity;
    private final Map<String, String> props = new ConcurrentHashMap<String, String>();
    private final List<SdkBase> plugins = new ArrayList<SdkBase>();
    private final List<String> extendCalls = new ArrayList<String>();
    private final List<OrderInfo> checkedOrders = new ArrayList<OrderInfo>();

    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnContinueListener continueListener;
    private OnExitListener exitListener;
    private OnProtocolFinishListener protocolFinishListener;
    private OnExtendFuncListener extendFuncListener;
    private OnShareListener shareListener;
    private OnWebViewListener webViewListener;

    private SdkMgr(Activity activity) {
        this.activity = activity;
    }

    public static void init(Activity activity) {
        inst = new SdkMgr(activity);
        Sdk.init(activity);
        AccountManager.getInstance().setConfig(meta(activity, "MPAY_AUTH_URL"), meta(activity, "MPAY_API_KEY"));
        AdvertMgr.init(activity);
        inst.loadPlugins();
    }

    public static SdkMgr getInst() {
        return inst;
    }

    public static void destroyInst() {
        inst = null;
    }

    private static String meta(Activity activity, String key) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void loadPlugins() {
        String names = meta(activity, PLUGINS_META);
        for (String name : names == null ? new String[0] : names.split(",")) {
            if (TextUtils.isEmpty(name.trim())) {
                continue;
            }
            try {
                Constructor<?> constructor = Class.forName(name.trim()).getConstructor(Context.class);
                plugins.add((SdkBase) constructor.newInstance(activity));
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "plug-in " + name + " not loaded: " + e);
            }
        }
    }

    public List<SdkBase> getPlugins() {
        return plugins;
    }

    // ---- properties and features

    public void setPropStr(String key, String value) {
        if (key != null) {
            if (value == null) {
                props.remove(key);
            } else {
                props.put(key, value);
            }
        }
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public String getPropStr(String key) {
        return key == null ? null : props.get(key);
    }

    public boolean hasFeature(String feature) {
        if ("FEATURE_HAS_LOGOUT".equals(feature) || "FEATURE_HAS_MANAGER".equals(feature)) {
            return true;
        }
        for (SdkBase plugin : plugins) {
            if (plugin.hasFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    // ---- listeners

    public void setLoginListener(OnLoginDoneListener listener, int threadType) {
        // The thread type is ignored in this stub, so listeners run on whichever thread makes the
        // call, while UniSdk uses this argument to choose the thread its callbacks run on.
        loginListener = listener;
    }

    public void setLogoutListener(OnLogoutDoneListener listener, int threadType) {
        logoutListener = listener;
    }

    public void setOrderListener(OnOrderCheckListener listener, int threadType) {
        orderListener = listener;
    }

    public void setContinueListener(OnContinueListener listener, int threadType) {
        continueListener = listener;
    }

    public void setExitListener(OnExitListener listener, int threadType) {
        exitListener = listener;
    }

    public void setOnProtocolFinishListener(OnProtocolFinishListener listener, int threadType) {
        protocolFinishListener = listener;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener, int threadType) {
        extendFuncListener = listener;
    }

    public void setShareListener(OnShareListener listener, int threadType) {
        shareListener = listener;
    }

    public void setWebViewListener(OnWebViewListener listener, int threadType) {
        webViewListener = listener;
    }

    // ---- init

    /** Inits every plug-in; the game hears INIT_OK once all succeeded, INIT_FAILED otherwise. */
    public void ntInit(final OnFinishInitListener listener) {
        final int[] pending = {plugins.size()};
        final boolean[] failed = {false};
        if (pending[0] == 0 && listener != null) {
            listener.finishInit(INIT_OK);
        }
        for (SdkBase plugin : plugins) {
            plugin.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    failed[0] |= code != 0;
                    if (--pending[0] == 0 && listener != null) {
                        listener.finishInit(failed[0] ? INIT_FAILED : INIT_OK);
                    }
                }
            });
        }
    }

    // ---- extend calls and events

    /**
     * Goes to every plug-in; each answers only the calls for its own channel. Each call is kept
     * in the order it came.
     */
    public void ntExtendFunc(String json) {
        extendCalls.add(json);
        for (SdkBase plugin : plugins) {
            plugin.extendFunc(json);
        }
    }

    /** The extend calls received so far. */
    public List<String> getExtendCalls() {
        return extendCalls;
    }

    void onExtendFuncCall(String json) {
        if (extendFuncListener != null) {
            extendFuncListener.onExtendFuncCall(json);
        }
    }

    public void ntTrackCustomEvent(String event, String json) {
        for (SdkBase plugin : plugins) {
            plugin.trackCustomEvent(event, json);
        }
        if (AdvertMgr.getInst() != null) {
            AdvertMgr.getInst().trackCustomEvent(event, json);
        }
    }

    public void DRPF(String json) {
        ntTrackCustomEvent("DRPF", json);
    }

    // ---- share and web pages

    public void ntShare(ShareInfo info) {
        boolean started = false;
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            if ("TYPE_IMAGE".equals(info.getType())) {
                Uri image = null;
                if (!TextUtils.isEmpty(info.getImage())) {
                    image = Uri.parse(info.getImage());
                } else if (info.getShareBitmap() != null) {
                    File file = new File(activity.getCacheDir(), "share_image.png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        info.getShareBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    image = Uri.fromFile(file);
                }
                if (image != null) {
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, image);
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                send.setType("text/plain");
                String text = TextUtils.isEmpty(info.getText()) ? "" : info.getText() + "\n";
                send.putExtra(Intent.EXTRA_TEXT, text + (info.getLink() == null ? "" : info.getLink()));
                send.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
            }
            if (send.getType() != null) {
                activity.startActivity(Intent.createChooser(send, info.getTitle()));
                started = true;
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "share failed: " + e);
        }
        if (shareListener != null) {
            shareListener.onShareFinished(started);
        }
    }

    public void ntOpenWebView(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "web page not opened: " + e);
        }
    }

    public void ntShowCompactView(boolean visible) {
        String url = getPropStr("COMPACT_URL");
        if (visible && !TextUtils.isEmpty(url)) {
            ntOpenWebView(url);
        }
    }

    // ---- billing (stand-in: unpaid)

    public void ntCheckOrder(OrderInfo order) {
        order.setOrderStatus(OrderInfo.OS_UNPAID);
        checkedOrders.add(order);
        for (SdkBase plugin : plugins) {
            plugin.checkOrder(order);
        }
        if (orderListener != null) {
            orderListener.orderCheckDone(order);
        }
    }

    /** The orders checked so far, with the status the billing stand-in gave them. */
    public List<OrderInfo> getCheckedOrders() {
        return checkedOrders;
    }

    // ---- exit

    public void ntOpenExitView() {
        if (exitListener != null) {
            exitListener.onOpenExitViewFailed();
        }
    }

    public void exit() {
        UniSdkUtils.i(TAG, "exit");
    }

    // ---- account: the sign-in SDK's screens in MpayActivity (a stand-in) and AccountManager

    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAILED = 1;
    public static final int LOGIN_CANCELLED = 2;

    private void openMpay(String page) {
        activity.startActivity(new Intent(activity, MpayActivity.class).putExtra(MpayActivity.EXTRA_PAGE, page));
    }

    /** Opens the login screens; the login listener hears the result. */
    public void ntLogin() {
        openMpay(MpayActivity.PAGE_LOGIN);
    }

    /** Ends the session and tells the logout listener. */
    public void ntLogout() {
        new DataStore(activity, Sdk.getGameConfig().getGameId()).getUserStore().clear();
        if (logoutListener != null) {
            logoutListener.logoutDone(LOGIN_SUCCESS);
        }
    }

    /** Opens the channel choice that links the current guest account; the login listener hears the result. */
    public void ntGuestBind() {
        if (getAuthType() == 2) {
            openMpay(MpayActivity.PAGE_BIND);
        } else if (loginListener != null) {
            loginListener.loginDone(LOGIN_FAILED);
        }
    }

    public void ntOpenManager() {
        openMpay(MpayActivity.PAGE_MANAGER);
    }

    /** 2 for a guest, 1 for a channel account, 0 with no session. */
    public int getAuthType() {
        UserStore users = new DataStore(activity, Sdk.getGameConfig().getGameId()).getUserStore();
        if (users.getCurrentUser() == null) {
            return 0;
        }
        return users.getCurrentType() == LoginType.GUEST ? 2 : 1;
    }

    /** The login screens' result: the session's uid is kept and the login listener told. */
    public void onAccountResult(String page, int code, String uid) {
        if (uid != null) {
            setPropStr("SESSION_UID", uid);
        }
        if (loginListener != null) {
            loginListener.loginDone(code);
        }
    }

    public void ntGameLoginSuccess() {
        UniSdkUtils.i(TAG, "game login: " + getPropStr("USERINFO_UID"));
    }

    public void ntUpLoadUserInfo() {
        for (SdkBase plugin : plugins) {
            plugin.upLoadUserInfo();
        }
    }

    // ---- lifecycle: forwarded to every plug-in

    public void handleOnResume() {
        for (SdkBase plugin : plugins) {
            plugin.handleOnResume();
        }
        if (AdvertMgr.getInst() != null) {
            AdvertMgr.getInst().onResume();
        }
    }

    public void handleOnPause() {
        for (SdkBase plugin : plugins) {
            plugin.handleOnPause();
        }
        if (AdvertMgr.getInst() != null) {
            AdvertMgr.getInst().onPause();
        }
    }

    public void handleOnBackPressed() {
        for (SdkBase plugin : plugins) {
            plugin.handleOnBackPressed();
        }
    }

    public void handleOnStart() {
        for (SdkBase plugin : plugins) {
            plugin.handleOnStart();
        }
    }

    public void handleOnStop() {
        for (SdkBase plugin : plugins) {
            plugin.handleOnStop();
        }
    }

    public void handleOnRestart() {
        for (SdkBase plugin : plugins) {
            plugin.handleOnRestart();
        }
    }

    public void handleOnNewIntent(Intent intent) {
        for (SdkBase plugin : plugins) {
            plugin.handleOnNewIntent(intent);
        }
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase plugin : plugins) {
            plugin.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
        for (SdkBase plugin : plugins) {
            plugin.handleOnConfigurationChanged(newConfig);
        }
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase plugin : plugins) {
            plugin.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void handleOnSaveInstanceState(Bundle outState) {
        for (SdkBase plugin : plugins) {
            plugin.handleOnSaveInstanceState(outState);
        }
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
        for (SdkBase plugin : plugins) {
            plugin.handleOnWindowFocusChanged(hasFocus);
        }
    }
}
