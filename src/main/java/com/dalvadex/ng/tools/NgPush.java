package com.dalvadex.ng.tools;

import android.app.Activity;
import android.app.Application;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

/**
 * 推送
 *
 */
public class NgPush {


    private NgPush() {
        super();
    }

    private static NgPush instance = new NgPush();

    public static NgPush getInstance() {
        return instance;
    }

    /**
     * 初始化，成功时通过回调返回devId
     *
     * @param activity 当前的activity
     * @param dalvadexCallback 回调
     */
    public void init(final Activity activity, final IDHSDKCallback dalvadexCallback) {
        // Results arrive asynchronously through PushManagerCallback; a null dalvadexCallback is only
        // logged in either branch.
        PushManager.init(activity, new PushManager.PushManagerCallback() {
            @Override
            public void onInitFailed(String errorMsg) {
                //初始化失败  errorMsg错误信息
                Log.e("onInitFailed:" + errorMsg);

                if (dalvadexCallback == null) {
                    Log.i(DHConst.LOG_TAG, "dalvadexCallback is null");
                } else {
                    dalvadexCallback.onDALVADEXResult(DHConst.REQ_PUSH_INIT, DHConst.RET_FAIL, "onInitFailed:" + errorMsg);
                }
            }

            @Override
            public void onInitSuccess() {
                //初始化成功后的回调
                Log.i(DHConst.LOG_TAG, "onInitSuccess");
                // The service is started and the lifecycle listener registered only after init
                // succeeds, so they never run on a failed init.
                PushManager.startService();
                //注册生命周期回调监听
                Application app = activity.getApplication();
                PushManager.applicationLifeListen(app);
                //开启关闭通知已发送声音
                PushManager.enableSound(false);
                //开启关闭通知已发送时震动
                PushManager.enableVibrate(true);
                //开启关闭闹钟的通知已发送幂等检查
                PushManager.enableRepeatProtect(false);
                // The devId is read after startService and returned as the message of a RET_OK
                // result.
                String devId = PushManager.getDevId();
                Log.d(DHConst.LOG_TAG, "devId=" + devId);

                if (dalvadexCallback == null) {
                    Log.i(DHConst.LOG_TAG, "dalvadexCallback is null");
                } else {
                    dalvadexCallback.onDALVADEXResult(DHConst.REQ_PUSH_INIT, DHConst.RET_OK, devId);
                }
            }
        });
    }

    /**
     * 获取当前所有闹钟类型通知信息
     * @return
     */
    public String[] getAllAlarms() {
        return NativePushManager.getAllAlarms();
    }

    /**
     * 添加闹钟类型通知.
     * @param alarmId
     * @param title
     * @param desc
     * @param ext
     */
    public void newAlarm(String alarmId, String title, String desc,
                         String ext) {
        // Logs title, text and ext in full on every new alarm.
        Log.d(DHConst.LOG_TAG , "newAlarm:alarmID " + alarmId + ",title " + title
                + ",msg " + desc + ",ext " + ext);
        // An alarm created here has no schedule yet; a set* method and then startAlarm are needed
        // for it to fire.
        NativePushManager.newAlarm(alarmId, title, desc, ext);
    }

    /**
     * 移除指定闹钟通知.
     * @param alarmId
     * @return
     */
    public boolean removeAlarm(String alarmId) {
        return NativePushManager.removeAlarm(alarmId);
    }

    /**
     * 移除所有闹钟通知.
     * @return
     */
    public boolean removeAllAlarms() {
        return NativePushManager.removeAllAlarms();
    }

    /**
     * 动态修改通知时间.
     * @param alarmId
     * @param hour
     * @param minute
     * @param second
     * @param ext
     * @return
     */
    public boolean setAlarmTime(String alarmId, int hour, int minute,
                                int second, String ext) {
        return NativePushManager.setAlarmTime(alarmId, hour, minute, second, ext);
    }

    /**
     * 设置间隔为月,按天间隔周期通知
     * @param alarmId
     * @param day
     * @return
     */
    public boolean setMonthRepeat(String alarmId, int day) {
        return NativePushManager.setMonthRepeat(alarmId, day);
    }

    /**
     * 设置间隔为月,按从后往前数天间隔周期通知
     * @param alarmId
     * @param day
     * @return
     */
    public boolean setMonthRepeatBackwards(String alarmId, int day) {
        return NativePushManager.setMonthRepeatBackwards(alarmId, day);
    }

    /**
     * 设置一次性通知
     * @param alarmId
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    public boolean setOnce(String alarmId, int hour, int minute, int second) {
        return NativePushManager.setOnce(alarmId, hour, minute, second);
    }

    /**
     * 设置num时间后通知
     * @param alarmId
     * @param num
     * @return
     */
    public boolean setOnceLater(String alarmId, int num) {
        return NativePushManager.setOnceLater(alarmId, num);
    }

    /**
     * 设置一次性通知到指定unixTime时推送
     * @param alarmId
     * @param unixTime
     * @return
     */
    public boolean setOnceUnixtime(String alarmId, long unixTime) {
        return NativePushManager.setOnceUnixtime(alarmId, unixTime);
    }

    /**
     * 设置间隔为周,按天间隔周期通知
     * @param alarmId
     * @param week
     * @return
     */
    public boolean setWeekRepeat(String alarmId, int week) {
        return NativePushManager.setWeekRepeat(alarmId, week);
    }

    /**
     * 开始执行通知
     * @param alarmId
     * @return
     */
    public boolean startAlarm(String alarmId) {
        return NativePushManager.startAlarm(alarmId);
    }

    /**
     * 停止推送
     *
     * @param id : 推送id
     */
    public boolean stopPush(String id) {
        return NativePushManager.stopPush(id);
    }
}
