/*
 * Stand-in for the platform SDK (UniSdk) base library: the base of a channel plug-in. SdkMgr
 * creates each plug-in through its (Context) constructor, calls its init and lifecycle methods
 * and routes extend calls and custom events to it; a plug-in answers extend calls through
 * extendFuncCall, which reaches the game's OnExtendFuncListener.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
    protected Context myCtx;
    private final Map<String, Boolean> features = new HashMap<String, Boolean>();

    public SdkBase(Context context) {
        myCtx = context;
    }

    public void setFeature(String feature, boolean on) {
        features.put(feature, on);
    }

    public boolean hasFeature(String feature) {
        Boolean on = features.get(feature);
        return on != null && on;
    }

    /** Hands a plug-in's answer to the game's extend listener. */
    public void extendFuncCall(String json) {
        SdkMgr mgr = SdkMgr.getInst();
        if (mgr != null) {
            mgr.onExtendFuncCall(json);
        }
    }

    public void init(OnFinishInitListener callback) {
        if (callback != null) {
            callback.finishInit(0);
        }
    }

    public String getSDKVersion() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    public void login() {
    }

    public void logout() {
    }

    public void checkOrder(OrderInfo orderInfo) {
    }

    public void upLoadUserInfo() {
    }

    public void openManager() {
    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    public void extendFunc(String jsonData) {
    }

    protected void trackCustomEvent(String event, String jsonData) {
    }

    // Lifecycle of the host activity, forwarded by SdkMgr; a plug-in overrides what it needs.

    public void handleOnResume() {
    }

    public void handleOnPause() {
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
