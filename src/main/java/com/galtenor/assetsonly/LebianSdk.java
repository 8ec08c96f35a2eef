/*
 * Static entry points the host game calls; most of them delegate to BwbxUtilHelper or
 * ModuleManager. Three calls answer asynchronously by one pattern: getDownloadProportion,
 * downloadFullRes and queryUpdate each store a context in appContext, post a 10-second timeout
 * Runnable on the main thread and register a receiver for a fixed broadcast action. Each timeout
 * Runnable sends a sentinel value on that same action, so a registered receiver hears either the
 * real answer or the timeout. When the broadcast path cannot be used, the callbacks get a code at
 * once.
 */
package com.galtenor.assetsonly;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.base.BwbxUtilHelper;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.base.SettingsAccessor;
import com.galtenor.assetsonly.log.Logger;
import com.galtenor.assetsonly.log.SystemUtil;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.File;

public class LebianSdk {

    /**
     * Overwritten by each of the three asynchronous calls. The timeout Runnables send through it,
     * and UpdateReceiver unregisters through it.
     */
    static Context appContext;
    /**
     * Bound to the main looper, so the timeouts run on the main thread whichever thread posted
     * them.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * There is one shared instance per timeout, so removeCallbacks cancels exactly the pending
     * post. The receivers in this package cancel it through these fields.
     */
    static final Runnable queryUpdateTimeout = new QueryUpdateTimeout();

    private static final Runnable downloadFullResTimeout = new DownloadFullResTimeout();
    static final Runnable downloadProportionTimeout = new DownloadProportionTimeout();
    public static ClassLoader MUST_CL;

    /**
     * True when SystemUtil reports the plugin environment. getHostPackageInfo uses it to choose
     * where package info comes from.
     */
    public static boolean afterUpdate() {
        return SystemUtil.isPluginEnvironment();
    }

    public static void openShowLoadAnimImmediately(Context context) {
        BwbxUtilHelper.setShowProgressImmediately(context, true);
    }

    public static void closeShowLoadAnimImmediately(Context context) {
        BwbxUtilHelper.setShowProgressImmediately(context, false);
    }

    public static void showDownloadRemainingRes(Context context) {
        BwbxUtilHelper.showDownloadRemainingRes(context);
    }

    /**
     * 判断是否已经完成资源下载
     * @param context 上下文对象
     * @return 是否已经完成资源下载，true 完成，否则未完成
     */
    public static boolean isDownloadFinished(Context context) {
        return BwbxUtilHelper.isDownloadFinished(context);
    }

    /**
     * @param context 上下文对象
     * @param isResExtracting 是否正在分包资源解压
     */
    public static void setResExtracting(Context context, boolean isResExtracting) {
        Log.d("LebianSdk", "setResExtracting context:"+context+" isExtracting:"+isResExtracting);
        BwbxUtilHelper.setResExtracting(context, isResExtracting);
    }

    /**
     * Records privacy consent by creating the lebian_privacy file that
     * LBSdkHelper.attachBaseContext checks, then reruns that attach, which was held back without
     * consent. If the file already exists, nothing runs and true is returned. The result is false
     * only when creating the file or the attach throws.
     */
    public static boolean setPrivacyChecked(Application application, Context context) {
        boolean result = true;
        String checkFlag = context.getApplicationInfo().dataDir + "/lebian_privacy";
        File f = new File(checkFlag);
        if (!f.exists()) {
            try {
                f.createNewFile();
                LBSdkHelper.getInstance(context).attachBaseContext(application, context);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void closeDownload(Context context) {
        BwbxUtilHelper.downloadAllControl(context, true);
    }

    public static void openDownload(Context context) {
        BwbxUtilHelper.downloadAllControl(context, false);
    }

    /**
     * 获取当前下载资源的文件大小
     * @param context 上下文对象
     */
    public static long getCurrentDlSize(Context context) {
        return BwbxUtilHelper.getCurrentDlSize(context);
    }

    /**
     * 获取当前资源大小
     * @param context 上下文对象
     * @return 当前资源大小
     */
    public static long getTotalSize(Context context, boolean kb) {
        return BwbxUtilHelper.getTotalSize(context, kb);
    }

    /**
     * 获取当前资源大小
     * @param context 上下文对象
     * @return 当前资源大小
     */
    public static long getTotalSize(Context context) {
        return getTotalSize(context, true);
    }

    public static int singleFileDownload(Context context, String fileLefUrl) {
        return BwbxUtilHelper.singleFileDownload(context, fileLefUrl);
    }

    /**
     * 是否为无资源包模式
     * @param context 上下文对象
     * @return 是否为无资源包模式，true 无资源包模式，否则为正常模式
     */
    public static boolean isSmallPkg(Context context) {
        return BwbxUtilHelper.isSmallPkg(context);
    }

    public static String getResCachePath(Context context) {
        return BwbxUtilHelper.getResCachePath(context);
    }

    /**
     * 二次加载
     * @param context 上下文对象
     */
    public static void twiceLoad(Context context) {
        Log.d("LebianSdk", "twiceLoad enter");
        // Acts only when the module exists, the Bwbx feature is enabled and the try flag is set;
        // otherwise it returns silently.
        boolean sdkExists = ModuleManager.getInstance(context).sdkExists();
        if (sdkExists) {
            if (BaseUtil.isBwbxEnabled(context) && BaseUtil.hasTryFlag(context)) {
                try {
                    // Sends two intents to BGService in order: first one asking it to cancel, then
                    // one with dlsType 2 asking for a downloading check. A failure is only logged,
                    // and if the first start throws, the second is not sent.
                    Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
                    intent.setPackage(context.getPackageName());
                    intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
                    intent.putExtra("cancel", true);
                    intent.putExtra("extra.lbsdk.hostintent", true);
                    BaseUtil.startService(intent, context);
                    Intent checkIntent = new Intent("com.galtenor.open.action.bwbxdla");
                    checkIntent.setPackage(context.getPackageName());
                    checkIntent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
                    checkIntent.putExtra("dlsType", 2);
                    checkIntent.putExtra("downloadingCheck",true);
                    checkIntent.putExtra("extra.lbsdk.hostintent", true);
                    BaseUtil.startService(checkIntent, context);
                } catch (Exception e) {
                    Log.d("LebianSdk","startService e="+e);
                }
            }
        }
    }

    /**
     * 获取宿主包信息
     * 获取失败（发生异常等情况）返回为空
     * @param context 上下文对象
     * @return 宿主包信息
     */
    public static PackageInfo getHostPackageInfo(Context context) {
        PackageInfo packageInfo;
        // In the plugin environment the module answers through call code 2 with flags 0, and a
        // failed dispatch gives null. Otherwise PackageManager is asked directly, and a missing
        // package gives null.
        if (afterUpdate()) {
            packageInfo = (PackageInfo) LBSdkHelper.getInstance(context).dispatchToMust(2, new Object[]{context, 0});
        } else {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageInfo = null;
            }
        }
        return packageInfo;
    }

    /**
     * 获取资源下载进度
     */
    public static void getDownloadProportion(Context context, IDownloadProportionCallback cb) {
        Logger.logDebug("LebianSdk", "downloadProportion context:" + context+" cb:"+cb);
        try {
            // Stored before the null check, so even a call with no callback replaces the shared
            // context.
            appContext = context;
            if (cb == null) return;
            // The codes are -1 when USE_LEBIAN is off, 100 when downloading has finished, -4 when
            // the module exists but Bwbx or the try flag is missing, -3 when there is no module
            // and -2 on an exception. Otherwise the values come from broadcasts, with -5 on
            // timeout.
            if (!SettingsAccessor.getBooleanSetting(context, "USE_LEBIAN", true)) {
                cb.onDownloadProportion(-1);
                return;
            }
            if (isDownloadFinished(appContext)) {//已经下载完成
                Logger.logDebug("LebianSdk", "downloadProportion finished");
                cb.onDownloadProportion(100);
                return;
            }
            int code;
            if (ModuleManager.getInstance(context).sdkExists()) {
                if (BaseUtil.isBwbxEnabled(context) && BaseUtil.hasTryFlag(context)) {
                    // the proportion is delivered by broadcast; -5 comes if none does in 10 seconds
                    mainHandler.removeCallbacks(downloadProportionTimeout);
                    mainHandler.postDelayed(downloadProportionTimeout, 10*1000);
                    DownloadProportionReceiver receiver = new DownloadProportionReceiver(cb);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.galtenor.open.action.downloadProportionInfo");
                    context.registerReceiver(receiver, filter);
                    return;
                } else {
                    code = -4;
                }
            } else {
                code = -3;
            }
            cb.onDownloadProportion(code);
        } catch (Exception e) {
            Logger.logDebug("LebianSdk", "downloadProportion");
            if (cb != null) {
                cb.onDownloadProportion(-2);
            }
            e.printStackTrace();
        }
    }

    /**
     * 申请资源下载
     */
    public static void downloadFullRes(Context context) {
        downloadFullRes(context, null);
    }

    /**
     * 申请资源下载。下载完成或失败都会回调{@link IDownloadFullResCallback}通知结果
     */
    public static void downloadFullRes(Context context, IDownloadFullResCallback cb) {
        Logger.logDebug("LebianSdk", "downloadFullRes context:" + context+" cb:"+cb);
        try {
            appContext = context;
            // Any earlier pending timeout is replaced, so only the latest request's 10 seconds
            // count. The timeout is posted even when there is no callback.
            mainHandler.removeCallbacks(downloadFullResTimeout);
            mainHandler.postDelayed(downloadFullResTimeout, 10*1000);
            if (cb != null) {
                // Without the module the callback gets -5 at once, but the download request below
                // is still sent. With the module, the result comes later by broadcast: -7 on
                // timeout, and -6 if the broadcast carries no result.
                if (ModuleManager.getInstance(context).sdkExists()) {
                    DownloadFullResReceiver receiver = new DownloadFullResReceiver(cb, context);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.galtenor.open.action.downloadResInfo");
                    context.registerReceiver(receiver, filter);
                } else {
                    cb.onDownloadResult(-5);
                }
            }
            BwbxUtilHelper.downloadFullRes(context);
        } catch (Exception e) {
            Logger.logDebug("LebianSdk", "downloadFullRes");
            if (cb != null) {
                // -6 also marks an exception thrown in this method, including one thrown by the
                // callback.
                cb.onDownloadResult(-6);
            }
            e.printStackTrace();
        }
    }

    /**
     * 手动检查更新
     */
    public static void queryUpdate(Context context, IQueryUpdateCallback cb, String customChannel) {
        try {
            // When the SDK is disabled, the callback gets -3 and no timeout is posted.
            if (!SettingsAccessor.getBooleanSetting(context, "USE_LEBIAN", true)) {
                if (cb != null) {
                    cb.onUpdateResult(-3);
                }
                return;
            }
            appContext = context.getApplicationContext();
            if (appContext == null) appContext = context;
            mainHandler.removeCallbacks(queryUpdateTimeout);
            mainHandler.postDelayed(queryUpdateTimeout, 10*1000);
            boolean returnNow = false;
            if (cb != null) {
                // Without the module the callback gets -2 and the query stops, while the 10-second
                // timeout posted above stays pending.
                if (!ModuleManager.getInstance(appContext).sdkExists()) {
                    returnNow = true;
                    cb.onUpdateResult(-2);
                } else {
                    UpdateReceiver receiver = new UpdateReceiver(cb);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.galtenor.open.action.updateInfo");
                    appContext.registerReceiver(receiver, filter);
                }
            }
            if (returnNow) return;
            // A stored queryUpdating flag means an earlier query is still pending, so this call
            // only waits for that query's broadcast. The flag is cleared as it is read, so the
            // next call queries again, and a custom channel always forces a new query.
            boolean updating = PreferencesHelper.getBoolean(appContext, "lebian_module_gameinfo", "queryUpdating", false);
            PreferencesHelper.remove(appContext, "lebian_module_gameinfo", "queryUpdating");
            updating &= customChannel == null; // ignoring if custom channel present
            if (updating) return; // it queried before, just wait
            // Checked again because the check above runs only when a callback is given.
            if (!ModuleManager.getInstance(appContext).sdkExists()) return;
            try {
                PreferencesHelper.putInt(appContext, "lebian_module_prompt", "queryPid", android.os.Process.myPid());
                Intent intent = new Intent("com.galtenor.open.action.gameverchk");
                intent.setPackage(appContext.getPackageName());
                intent.setComponent(new ComponentName(appContext, "com.galtenor.assetsonly.main.BGService"));
                intent.putExtra("extra.lbsdk.hostintent", true);
                intent.putExtra("queryUpdate", true);
                intent.putExtra("customChannel", customChannel);
                BaseUtil.startService(intent, appContext);
            } catch (Exception e) {
                Logger.logDebug("LebianSdk", "startService e="+e);
            }
        } catch (Exception e) {
            Logger.logDebug("LebianSdk", "queryUpdate");
            if (cb != null) {
                // -1 marks an exception outside the service start, which has its own catch and
                // only logs.
                cb.onUpdateResult(-1);
            }
            e.printStackTrace();
        }
    }
}
