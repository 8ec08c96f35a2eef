/*
 * Stand-in for the platform SDK (UniSdk) manager. It keeps one instance and one property map,
 * loads the channel plug-ins named by the manifest meta-data UNISDK_PLUGINS through their
 * (Context) constructor, forwards the activity lifecycle, extend calls and custom events to them,
 * shares through Android's share sheet and opens web pages through an intent. Billing is a plain
 * stand-in: every order is answered unpaid.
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
    private static boolean answerPaidForTest = false;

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
        AdvertMgr.init(activity);
        inst.loadPlugins();
    }

    public static SdkMgr getInst() {
        return inst;
    }

    public static void destroyInst() {
        inst = null;
    }

    /** Test hook only: lets a test's own call make the billing stand-in answer paid. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaidForTest = paid;
    }

    private void loadPlugins() {
        String names = "";
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(PLUGINS_META) != null) {
                names = info.metaData.getString(PLUGINS_META);
            }
        } catch (PackageManager.NameNotFoundException e) {
            UniSdkUtils.e(TAG, "no meta-data: " + e);
        }
        for (String name : names.split(",")) {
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
        for (SdkBase plugin : plugins) {
            if (plugin.hasFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    // ---- listeners

    public void setLoginListener(OnLoginDoneListener listener, int threadType) {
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
        order.setOrderStatus(answerPaidForTest ? OrderInfo.OS_PAID : OrderInfo.OS_UNPAID);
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

    // ---- account (sign-in is a stand-in; see the login screens)

    public void ntLogin() {
        for (SdkBase plugin : plugins) {
            plugin.login();
        }
    }

    public void ntLogout() {
        for (SdkBase plugin : plugins) {
            plugin.logout();
        }
    }

    public void ntGuestBind() {
    }

    public void ntOpenManager() {
        for (SdkBase plugin : plugins) {
            plugin.openManager();
        }
    }

    public int getAuthType() {
        return 0;
    }

    public void ntGameLoginSuccess() {
        UniSdkUtils.i(TAG, "game login: " + getPropStr("USERINFO_UID"));
    }

    public void ntUpLoadUserInfo() {
        for (SdkBase plugin : plugins) {
            plugin.upLoadUserInfo();
        }
    }

    // ---- lifecycle

    public void handleOnResume() {
        for (SdkBase plugin : plugins) {
            plugin.handleOnResume();
        }
    }

    public void handleOnPause() {
        for (SdkBase plugin : plugins) {
            plugin.handleOnPause();
        }
    }

    public void handleOnBackPressed() {
    }

    public void handleOnStart() {
    }

    public void handleOnStop() {
    }

    public void handleOnRestart() {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void handleOnSaveInstanceState(Bundle outState) {
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
    }
}
