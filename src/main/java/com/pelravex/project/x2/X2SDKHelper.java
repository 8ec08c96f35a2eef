/*
 * Connects the Unity game to the SdkMgr platform SDK and to the NTCrashHunterKit crash reporter.
 * init starts crash reporting, creates the SdkMgr instance, registers listeners that pass login,
 * logout, protocol and init results to the Unity object "AppMain" through UnitySendMessage, sets
 * SDK properties and then calls ntInit. The activity forwards its lifecycle callbacks to the on*
 * methods, and most of them hand the callback straight to SdkMgr. Methods called from the game,
 * such as rechargeBy163, enterGameServer and exitGame, turn game data into SdkMgr properties and
 * calls. init and several other methods read X2UnityActivity.mainActivity, so they need the
 * activity to have set that field first.
 */
package com.pelravex.project.x2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.pelravex.project.x2.dalvadex.DALVADEXHelper;
import com.pelravex.project.x2.notchfit.utils.DeviceUtils;
import com.pelravex.project.x2.sdk163.SDK163Util;
import com.unity3d.player.UnityPlayer;

public class X2SDKHelper {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static X2SDKHelper sdkHelper = null;

    public static X2SDKHelper getInstance() {
        if (sdkHelper == null) {
            sdkHelper = new X2SDKHelper();
        }
        return sdkHelper;
    }

    private static final String TAG = "X2SDKHelper      ";

    //网易渠道了
    public void init() {
        // Reads the meta string LEBIAN_UPDATE_SHOW_VERCODE through AppUtil, with "0.0" as the
        // fallback. The value is reported as res_version to the crash reporter and as
        // RESOURCE_VERSION to SdkMgr.
        String versionName = AppUtil.getMetaString("LEBIAN_UPDATE_SHOW_VERCODE", "0.0");

        // The crash reporter is configured and started before SdkMgr.init, so it is already
        // running when the SDK starts. Its upload URL and all of its parameters are set before
        // startHuntingCrash is called.
        NTCrashHunterKit.sharedKit().init(X2UnityActivity.mainActivity);
        NTCrashHunterKit.sharedKit().setUrl(SDK163Util.getAppDumpUrl());
        NTCrashHunterKit.sharedKit().setParam("project", SDK163Util.getJFGameID());
        NTCrashHunterKit.sharedKit().setParam("appkey", SDK163Util.getAppKey());
        NTCrashHunterKit.sharedKit().setParam("engine_version", SDK163Util.getEngineVer());
        NTCrashHunterKit.sharedKit().setParam("res_version", versionName);
        NTCrashHunterKit.sharedKit().startHuntingCrash();

        // SdkMgr.init comes first, because every getInst call below works on the instance it sets
        // up.
        SdkMgr.init(X2UnityActivity.mainActivity);
        SdkMgr.getInst().setPropInt("GAME_ENGINE", 1);
        // Login and logout results reach Unity as On163SDKLogin and On163SDKLogout on the AppMain
        // object. The result code is sent as a decimal string.
        SdkMgr.getInst().setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                System.err.println("On163SDKLogin" + code);
                UnityPlayer.UnitySendMessage("AppMain", "On163SDKLogin", Integer.toString(code));
            }
        }, 1);
        SdkMgr.getInst().setLogoutListener(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int code) {
                System.err.println("On163SDKLogout" + code);
                UnityPlayer.UnitySendMessage("AppMain", "On163SDKLogout", Integer.toString(code));
            }
        }, 1);
        // The order callbacks have empty bodies, so rechargeBy163 starts a check but no result is
        // passed on from this class.
        SdkMgr.getInst().setOrderListener(new OnOrderCheckListener() {
            @Override
            public void orderConsumeDone(OrderInfo orderInfo) {

            }

            @Override
            public void orderCheckDone(OrderInfo orderInfo) {

            }
        }, 1);
        SdkMgr.getInst().setContinueListener(new OnContinueListener() {
            @Override
            public void continueGame() {

            }
        }, 1);
        // Both a normal exit and a failed exit view end the same way: SdkMgr.exit is called, then
        // the activity is finished. Because the activity is finishing, onDestroy later sees
        // isFinishing() as true and destroys the SDK instance.
        SdkMgr.getInst().setExitListener(new OnExitListener() {
            @Override
            public void exitApp() {
                SdkMgr.getInst().exit();
                X2UnityActivity.mainActivity.finish();
            }

            @Override
            public void onOpenExitViewFailed() {
                SdkMgr.getInst().exit();
                X2UnityActivity.mainActivity.finish();
            }
        }, 1);
        // Protocol completion is sent to Unity as OnProtocolFinish, with the code as a string.
        SdkMgr.getInst().setOnProtocolFinishListener(new OnProtocolFinishListener() {
            @Override
            public void onProtocolFinish(int code) {
                System.err.println("onProtocolFinishFuncCall code " + code);
                UnityPlayer.UnitySendMessage("AppMain", "OnProtocolFinish", Integer.toString(code));
            }
        }, 1);
        // These properties are set after the listeners and before ntInit, so the game ID, log key,
        // log URLs and versions are all in place when ntInit is called.
        SdkMgr.getInst().setPropInt("UNISDK_JF_GAS3", 1);
        SdkMgr.getInst().setPropStr("JF_GAMEID", SDK163Util.getJFGameID());
        SdkMgr.getInst().setPropStr("JF_LOG_KEY", SDK163Util.getJFLogKey());
        SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", SDK163Util.getUNISDKJFGAS3URL());
        SdkMgr.getInst().setPropStr("ENGINE_VERSION", SDK163Util.getEngineVer());
        SdkMgr.getInst().setPropStr("RESOURCE_VERSION", versionName);

        SdkMgr.getInst().setPropStr("JF_OPEN_LOG_URL", SDK163Util.getJFOpenLogUrl());
        SdkMgr.getInst().setPropStr("JF_PAY_LOG_URL", SDK163Util.getJFPayLogUrl());
        SdkMgr.getInst().setPropStr("JF_CLIENT_LOG_URL", SDK163Util.getJFClientLogUrl());

        // finishInit treats codes 0 and 2 as failure and sends On163SDKInitFailed. Any other code
        // is sent as On163SDKInitSuccess; for example, code 1 produces On163SDKInitSuccess with
        // "1".
        SdkMgr.getInst().ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                if (code == 0 || code == 2) {
                    System.err.println("On163SDKInitFailed" + code);
                    UnityPlayer.UnitySendMessage("AppMain", "On163SDKInitFailed", Integer.toString(code));
                    return;
                }
                System.err.println("On163SDKInitSuccess" + code);
                UnityPlayer.UnitySendMessage("AppMain", "On163SDKInitSuccess", Integer.toString(code));
            }
        });

        // The environment SDK and DALVADEX are initialised after ntInit returns; ntInit reports
        // through its callback, so they do not wait for its result.
        EnvManager.initSDK(X2UnityActivity.mainActivity, SDK163Util.getEnvGameID(), SDK163Util.getEnvKey(), SDK163Util.getEnvUrl());

        // Both static fields are assigned in the activity's onCreate before it calls init, so
        // DALVADEXHelper receives non-null values.
        DALVADEXHelper.getInstance().init(X2UnityActivity.mainActivity, X2UnityActivity.messageHandler);
    }

    public void onBackPressed() {
        SdkMgr.getInst().handleOnBackPressed();
    }

    public void onCreate() {
    }

    public void onStart() {
        SdkMgr.getInst().handleOnStart();
    }

    public void onResume() {
        SdkMgr.getInst().handleOnResume();
    }

    public void onPause() {
        SdkMgr.getInst().handleOnPause();
    }

    public void onStop() {
        SdkMgr.getInst().handleOnStop();
    }

    /**
     * Only a destroy where isFinishing() is true tears down SdkMgr and ends the process with
     * System.exit(0). Any other destroy leaves the SDK instance in place.
     */
    public void onDestroy() {
        if (X2UnityActivity.mainActivity.isFinishing()) {
            SdkMgr.destroyInst();
            System.exit(0);
        }
    }

    public void onNewIntent(Intent intent) {
        SdkMgr.getInst().handleOnNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unity is told about the change, with an empty string as the message, before SdkMgr handles
     * it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        UnityPlayer.UnitySendMessage("AppMain", "OnConfigurationChanged", "");
        SdkMgr.getInst().handleOnConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle outState) {
        SdkMgr.getInst().handleOnSaveInstanceState(outState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
    }

    public void onRestart() {
        SdkMgr.getInst().handleOnRestart();
    }

    public void onKeyBack() {
    }

    /**
     * The activity runs the check on its own thread and reports through messageHandler, so the
     * outcome arrives later as a message and not as a return value.
     */
    public void queryLeBianUpdate() {
        X2UnityActivity.mainActivity.queryUpdate();
    }

    public void onLeBianFailed(Message message) {
        System.err.println("OnLeBianFailed");
        // message.obj must be an Integer, as queryUpdate sets it for UPDATING; anything else
        // throws ClassCastException.
        UnityPlayer.UnitySendMessage("AppMain", "OnLeBianFailed", String.valueOf(((Integer) message.obj).intValue()));
    }

    public void onLeBianFinish() {
        System.err.println("onLeBianFinish");
        UnityPlayer.UnitySendMessage("AppMain", "OnLeBianFinish", "");
    }

    /**
     * Expects a JSON object with playerID, serverID, aid, sdkUid, productID, productDes and memo.
     * A missing string key gives null, and a missing serverID gives 0 through getIntValue. The
     * user properties are set on SdkMgr first, then the same values fill a one-item OrderInfo that
     * ntCheckOrder submits. For example, "serverID":12 sets USERINFO_HOSTID to 12 and the order's
     * server ID to "12".
     */
    public void rechargeBy163(String orderJson) {
        System.err.println("rechargeBy163" + orderJson);
        JSONObject orderObject = JSON.parseObject(orderJson);
        String playerId = orderObject.getString("playerID");
        int serverId = orderObject.getIntValue("serverID");
        String aid = orderObject.getString("aid");
        String sdkUid = orderObject.getString("sdkUid");
        String productId = orderObject.getString("productID");
        String productDes = orderObject.getString("productDes");
        String memo = orderObject.getString("memo");
        SdkMgr.getInst().setPropStr("USERINFO_UID", playerId);
        SdkMgr.getInst().setPropInt("USERINFO_HOSTID", serverId);
        SdkMgr.getInst().setPropStr("USERINFO_AID", aid);
        SdkMgr.getInst().setPropStr("UIN", sdkUid);
        OrderInfo orderInfo = new OrderInfo(productId);
        orderInfo.setCount(1);
        orderInfo.setOrderDesc(productDes);
        orderInfo.setUserName(playerId);
        orderInfo.setServerId(Integer.toString(serverId));
        orderInfo.setUid(sdkUid);
        orderInfo.setAid(aid);
        orderInfo.setJfExtInfo(memo);
        SdkMgr.getInst().ntCheckOrder(orderInfo);
    }

    /**
     * Returns whether SdkMgr reports FEATURE_HAS_LOGOUT.
     */
    public boolean sdkHasLogoutBy163() {
        return SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT");
    }

    public void sdkLoginBy163() {
        SdkMgr.getInst().ntLogin();
    }

    public void sdkLogoutBy163() {
        SdkMgr.getInst().ntLogout();
    }

    /**
     * BIND_TYPE is set to 0 right before ntGuestBind, so every bind request made here uses that
     * value.
     */
    public void sdkGuestBindBy163() {
        SdkMgr.getInst().setPropInt("BIND_TYPE", 0);
        SdkMgr.getInst().ntGuestBind();
    }

    /**
     * Only an auth type of 2 counts as a guest; any other value returns false.
     */
    public boolean sdkIsGuestBy163() {
        return 2 == SdkMgr.getInst().getAuthType();
    }

    /**
     * The login JSON, UID and host are set before ntGameLoginSuccess. Name and grade are set
     * afterwards and sent by ntUpLoadUserInfo. The grade goes as a string, so 35 becomes "35".
     */
    public void enterGameServer(String loginJson, String uid, int hostId, String userName, int grade) {
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", loginJson);
        SdkMgr.getInst().setPropStr("USERINFO_UID", uid);
        SdkMgr.getInst().setPropInt("USERINFO_HOSTID", hostId);
        SdkMgr.getInst().setPropInt("USERINFO_HOSTNAME", hostId);
        SdkMgr.getInst().ntGameLoginSuccess();
        SdkMgr.getInst().setPropStr("USERINFO_NAME", userName);
        SdkMgr.getInst().setPropStr("USERINFO_GRADE", String.valueOf(grade));
        SdkMgr.getInst().ntUpLoadUserInfo();
    }

    /**
     * Without FEATURE_EXIT_VIEW the game exits at once. With it, the SDK shows its exit view, and
     * the exit listener set in init finishes the activity when exitApp or onOpenExitViewFailed is
     * called.
     */
    public void exitGame() {
        if (!SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW")) {
            SdkMgr.getInst().exit();
            X2UnityActivity.mainActivity.finish();
        } else {
            SdkMgr.getInst().ntOpenExitView();
        }
    }

    /**
     * Returns whatever SdkMgr holds for the key, including properties set by this class such as
     * UNISDK_LOGIN_JSON.
     */
    public String getPropStr(String key) {
        return SdkMgr.getInst().getPropStr(key);
    }



    /**
     * Builds a flat JSON string of device data. It holds the manufacturer as device_model, a fixed
     * os_name "android" and nation 86, IDs and the IMEI from UniSdkUtils, and the emulator and
     * root flags. For example, the result contains "os_name":"android","nation":86.
     */
    public String getUniSdkParam163() {
        JSONObject unidkParams = new JSONObject();
        unidkParams.put("device_model", DeviceUtils.getManufacturer());
        unidkParams.put("os_name", "android");
        unidkParams.put("udid", UniSdkUtils.getDeviceUDID(X2UnityActivity.mainActivity));
        unidkParams.put("nation", 86);
        unidkParams.put("transid", UniSdkUtils.getTransid(X2UnityActivity.mainActivity));
        unidkParams.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(X2UnityActivity.mainActivity));
        unidkParams.put("is_emulator", UniSdkUtils.isEmulator(X2UnityActivity.mainActivity));
        unidkParams.put("is_root", UniSdkUtils.isDeviceRooted());
        unidkParams.put("imei", UniSdkUtils.getMobileIMEI(X2UnityActivity.mainActivity));
        return JSON.toJSONString(unidkParams);
    }

}
