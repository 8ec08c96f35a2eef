/*
 * Wraps several SDK singletons behind one facade the game calls into: the community widget
 * (CafeUtils), the GM bridge, SdkMgr, push, share, survey and text review each get thin
 * pass-through methods. The only shared state is the static helper from getInstance and the static
 * DHSDKCallback, which the constructor builds and which every push and share call passes along.
 * init must run before push or share work is requested, because it registers that callback with
 * NgPush and NgShare and installs the extend-function listener. That listener turns a genToken
 * request into a Handler message (what 1100), and setGenTokenResponse carries the game's answer
 * back to the GM bridge.
 */
package com.pelravex.project.x2.dalvadex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;
import com.dalvadex.ng.tools.CafeUtils;
import com.dalvadex.ng.tools.DHConst;
import com.dalvadex.ng.tools.NgGMBridge;
import com.dalvadex.ng.tools.NgPush;
import com.dalvadex.ng.tools.NgShare;
import com.dalvadex.ng.tools.NgSurvey;
import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;
import com.pelravex.project.x2.sdk163.SDK163Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>大厅sdk Helper</p>
 */
public class DALVADEXHelper {
    private static final String TAG = "DALVADEXHelper      ";
    /**
     * Created lazily by getInstance; a helper built directly with new is a separate object and is
     * never stored here.
     */
    private static DALVADEXHelper dalvaDexHelper = null;
    /**
     * Static and reassigned by every constructor call, so a second DALVADEXHelper replaces the
     * callback shared by push and share.
     */
    private static DHSDKCallback mDHSDKCallback = null;

    public DALVADEXHelper() {
        mDHSDKCallback = new DHSDKCallback();

    }

    /**
     * The null check has no locking, so the single-instance guarantee holds only when every caller
     * is on one thread.
     */
    public static DALVADEXHelper getInstance(){
        if(dalvaDexHelper == null){
            dalvaDexHelper = new DALVADEXHelper();
        }
        return dalvaDexHelper;
    }

    /**
     *SDK初始化
     * @param appId
     * @param channel
     * @param category
     */
    public void initCafe(String appId, String channel, String category, boolean isDev, boolean isTest){
        // All five arguments are forwarded unchanged to the CafeUtils singleton; the helper keeps
        // none of them.
        CafeUtils.getInstance().init(appId, channel, category, isDev, isTest);
    }

    /**
     * NTSDK初始化
     * @param roleId
     * @param serverId
     * @param playerId
     */
    public void initGlobal(String roleId, String serverId, String playerId,  int level  , boolean cHSwitch, boolean eventSwitch){
        // The role, server, player, level and both switches go to CafeUtils' global setup as
        // given; nothing here checks them for empty values.
        CafeUtils.getInstance().initGlobal(roleId, serverId, playerId, level, cHSwitch, eventSwitch);
    }

    /**
     * 设置genToken结果
     */
    public void setGenTokenResponse(String responseInfo){
        // This is the return path after the listener in init sends message 1100: the game fetches
        // a token and hands the response string here for the GM bridge.
        NgGMBridge.getInstance().ntSetGenTokenResponse(responseInfo);
    }

    /**
     * 游戏数据收集
     * @param data
     */
    public void DRPFReportBy163(String data) {
        SdkMgr.getInst().DRPF(data);
    }
    /**
     * 游戏数据收集
     * @param key
     * @param data
     */
    public void ntSetPropBy163(String key, String data) {
        // Stores a string property on SdkMgr under the caller's key; ntShowCompactView uses this
        // same call for UIN and COMPACT_URL.
        SdkMgr.getInst().setPropStr(key, data);
    }

    /**
     * 游戏UI接口剥离
     * @param data
     */
    public void ntExtendFuncBy163(String data){
        SdkMgr.getInst().ntExtendFunc(data);
        return ;
    }

    /**
     * 登陆完成（初始化）
     */
    public void setRoleId(String roleId) {
        NgGMBridge.getInstance().ntSetRoleId(roleId);
    }

    public  void  ntDestroy(){
        NgGMBridge.getInstance().ntDestroy();
    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to the helper that created it.
     * It acts only on REQ_PUSH_INIT and REQ_SHARE, and only by logging on RET_OK; every other
     * methodId or result code is dropped.
     */
    public class  DHSDKCallback implements IDHSDKCallback{

        @Override
        public void onDALVADEXResult(int methodId, int resultCode, String result) {
            switch (methodId) {
                // Push init delivers the device id in result when it succeeds; other codes are
                // ignored silently.
                case DHConst.REQ_PUSH_INIT:
                    if (resultCode == DHConst.RET_OK) {
                        Log.d("devId=" + result);
                    }
                    break;
                // A share result; only success is logged, failures fall through unlogged.
                case DHConst.REQ_SHARE:
                    if (resultCode == DHConst.RET_OK) {
                        Log.d("分享成功");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void init(Activity activity, final Handler handler) {
        // LOGIN_TYPE is set to 0 before push, share or the listener are registered.
        SdkMgr.getInst().setPropInt("LOGIN_TYPE" , 0);
        // Push and share both report back through the same shared callback, keyed by methodId in
        // onDALVADEXResult.
        NgPush.getInstance().init(activity, mDHSDKCallback);
        // mDHSDKCallback is never null here, because the constructor assigns it before getInstance
        // returns; the same callback object also serves invite, like and share.
        NgShare.getInstance().init(activity, mDHSDKCallback);
        /**
         * 设置扩展函数回调接收器
         */
        SdkMgr.getInst().setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void onExtendFuncCall(String jsonStr) {
                Log.d("onExtendFuncCall json :" + jsonStr);
                String methodId = "";
                String tag = "";
                try {
                    // Malformed JSON prints the stack trace and drops the call. Missing keys give
                    // empty strings through optString, so {"tag":"cafe"} alone reaches the
                    // empty-methodId branch.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    methodId = jsonObject.optString("methodId");
                    tag = jsonObject.optString("tag");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (!TextUtils.isEmpty(methodId)) {
                    Log.d("onExtendFuncCall methodId:" + methodId);
                    if ("genToken".equals(methodId)) {
                        Log.d("本地token失效，游戏需要重新调用获取客服token接口" +
                                "，参考[客服SDK游戏服务端文档](http://km.netease.com/wiki/show?page_id" +
                                "=17457)");
                        // For {"methodId":"genToken"}, the handler receives a Message with what
                        // 1100 and an empty-string obj. Receivers should key on what and not rely
                        // on a payload.
                        Message msg1 = new Message();
                        msg1.what = 1100;
                        msg1.obj = "";
                        handler.sendMessage(msg1);
                    }
                    // These are independent ifs, but the method ids are distinct strings, so at
                    // most one of the three logs fires per call.
                    if ("onWebClose".equals(methodId)) {
                        Log.d("客服webview界面关闭了");
                    }
                    if ("NtCloseWebView".equals(methodId)) {
                        Log.d("调查问卷webview界面关闭了");
                    }
                    if (!TextUtils.isEmpty(tag) && tag.equals("cafe")) {
                        "initGlobal".equals(methodId);
                    }
                } else {
                    Log.d("onExtendFuncCall methodId is empty");
                }
            }
        }, 1);

    }

    /**
     * 打开网页
     * @param url
     */
    public void openSurveyUrl(String url){
        NgSurvey.getInstance().open(url);
    }
    /**
     * webview设置
     * @param roleId
     * @param compactViewUrl
     * @param visible
     */
    public void ntShowCompactView(String roleId,String compactViewUrl, boolean visible){
        // Both properties are set first, and only then is the view shown or hidden according to
        // visible.
        SdkMgr.getInst().setPropStr("UIN" , roleId);
        SdkMgr.getInst().setPropStr("COMPACT_URL", compactViewUrl);
        SdkMgr.getInst().ntShowCompactView(visible);
    }
    /**
     * 全球圈子
     */
    public void communityCafeOpenWidgetBy163() {
        // The widget and home views each have their own start and stop pair on the CafeUtils
        // singleton.
        CafeUtils.getInstance().startWidget();
    }

    /**
     * 全球圈子
     */
    public void communityCafeCloseWidgetBy163() {
        CafeUtils.getInstance().stopWidget();
    }
    /**
     * 全球圈子
     */
    public void communityCafeOpenHomeBy163() {
        CafeUtils.getInstance().startHome();
    }

    /**
     * 全球圈子
     */
    public void communityCafeCloseHomeBy163() {
        CafeUtils.getInstance().stopHome();
    }

    /**
     * 获取新推送id
     */
    public String getNGPushRegId() {
        // A static read from PushManager; it does not go through init or the shared callback.
        return PushManager.getDevId();
    }

    /**
     * 获取游戏ch
     */
    public String getGameCH() {
        return SDK163Util.getGameCH();
    }
    /**
     * 游戏内邀请机制
     */
    public void invite(Activity activity , String playerId){
        // The variables map carries only playerId into NgShare's invite call.
        HashMap<String, String> variables = new HashMap<>();
        variables.put("playerId", playerId);
        NgShare.getInstance().gameInvite(activity, variables, mDHSDKCallback);
    }

    public void like(Activity activity, String token, int vitaminNumber, String playerId){
        NgShare.getInstance().like(activity, token, vitaminNumber, mDHSDKCallback);
    }

    public void openGMPage(String token , String token2){
        NgGMBridge.getInstance().ntOpenGMPage(token, token2);
    }

    /**
     * 推送
     *
     * @param alarmId ID
     * @param content
     * @param time
     */
    public void newAlarm(String alarmId, String content, String category, String time) {
        // Every alarm method below is keyed by alarmId and forwards to the NgPush singleton
        // unchanged; time is passed here as a string and in setOnceUnixtime as a long.
        NgPush.getInstance().newAlarm(alarmId, content, category, time);
    }
    /**
     * 推送
     *
     * @param alarmId ID
     * @param hour
     * @param minute
     * @param second
     * @param content 通知内容
     */
    public void setAlarmTime(String alarmId, int hour, int minute, int second, String content) {
        NgPush.getInstance().setAlarmTime(alarmId, hour, minute, second, content);
    }
    /**
     * 推送
     *
     * @param alarmId ID
     * @param weekday
     */
    public void setWeekRepeat(String alarmId, int weekday) {
        NgPush.getInstance().setWeekRepeat(alarmId, weekday);
    }

    /**
     * 推送
     *
     * @param alarmId ID
     * @param min     分钟
     */
    public void setOnceLater(String alarmId, int min) {
        NgPush.getInstance().setOnceLater(alarmId, min);
    }

    /**
     * 推送
     *
     * @param alarmId ID
     * @param time    时间
     */
    public void setOnceUnixtime(String alarmId, long time) {
        NgPush.getInstance().setOnceUnixtime(alarmId, time);
    }

    /**
     * 推送
     *
     * @param alarmId ID
     */
    public void startAlarm(String alarmId) {
        NgPush.getInstance().startAlarm(alarmId);
    }

    /**
     * 关闭推送
     */
    public void stopPush(String category) {
        NgPush.getInstance().stopPush(category);
    }

    /**
     * 删除推送
     */
    public void removeAllAlarms() {
        NgPush.getInstance().removeAllAlarms();
    }

    /**
     * 删除推送
     */
    public void removeAlarm(String alarmId) {
        NgPush.getInstance().removeAlarm(alarmId);
    }


    /**
     * 分享
     * @param activity
     */
    private void shareUrl(Activity activity, String platform, String url) {
        NgShare.getInstance().shareLinks(activity, null, mDHSDKCallback);
    }

    /**
     * 分享
     * @param url
     */
    public void share(Activity activity, String platform, String key, String url) {
        HashMap<String, Object> picturesObj = new HashMap<>();
        if("imageURI".equals(key)) {
            File file = new File(url);
            if(!file.exists()) {
                System.err.println("shre file is not exists path" + url);
                return;
            }
            picturesObj.put("imageURI", Uri.fromFile(file).toString());
            picturesObj.put("platform", platform);
            NgShare.getInstance().sharePhoto(activity, picturesObj, mDHSDKCallback);
        } else if("bitmap".equals(key)) {
            // The image is decoded on the calling thread, and the map holds the Bitmap object
            // itself rather than a path.
            Bitmap bm = BitmapFactory.decodeFile(url);
            picturesObj.put("bitmap", bm);
            picturesObj.put("platform", platform);
            NgShare.getInstance().sharePhoto(activity, picturesObj, mDHSDKCallback);
        }
        // This is a separate if rather than an else-if, but the three key strings are distinct, so
        // only one branch runs per call.
        if ("url".equals(key)) {
            HashMap<String, String> links = new HashMap<>();
            links.put("contentURL", url);
            // Title and description are fixed strings; only contentURL and platform come from the
            // caller.
            links.put("contentTitle", "Electronic Soul");
            links.put("contentDescription", "Elcetronic Soul Official Website");
            links.put("platform", platform);
            NgShare.getInstance().shareLinks(activity, links, mDHSDKCallback);
        }
    }

    public  void ntTrackCustomEvent(String eventName, String param){
        Log.d("ntTrackCustomEvent, eventname " + eventName + " jsonstring " + param);
        // Empty values are only logged; the event is forwarded to SdkMgr either way.
        if (TextUtils.isEmpty(param) || TextUtils.isEmpty(eventName)) {
            Log.d("ntTrackCustomEvent, eventname is isEmpty or jsonstring is isEmpty");
        }
        SdkMgr.getInst().ntTrackCustomEvent(eventName, param);
    }


    /***
     * 境内易盾-昵称校验
     * @return
     */
    public String envReviewNickname(String nickString){
        // Returns the review result string from EnvManager directly, with no parsing here.
        return EnvManager.reviewNicknameV2(nickString);
    }
    /***
     * 境内易盾-文本探测
     * @return
     */
    public String envReviewWords(String secretId, String textString, String extends_){
        // secretId, text and extends_ are passed through unchanged, and the result string is
        // returned as is.
        return EnvManager.reviewWordsV2(secretId, textString, extends_);
    }

    /**
     * 网易用户管理
     */
    public void opUserManager(){
        SdkMgr.getInst().ntOpenManager();
    }

    /**
     * 网易用户管理开关
     */
    public boolean hasUserManager(){
        // Reports through SdkMgr.hasFeature whether the FEATURE_HAS_MANAGER feature is available,
        // the counterpart to opUserManager.
        return  SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER");
    }

}
