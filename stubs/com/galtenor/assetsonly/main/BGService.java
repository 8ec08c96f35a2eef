/*
 * Plain stand-in for the asset-update SDK's downloaded background service.
 *  - Version check (gameverchk, or startQuery/checkPeriod from ModuleManager.startBg, or the
 *    StartQueryService target): asks the update server for the newest game version, compares it
 *    with the host's (LEBIAN_VERCODE meta-data, else versionCode) and broadcasts updateInfo with
 *    result 3 (no update) or 4 (a newer version is out). No answer from the server, no broadcast:
 *    the caller's timeout answers then.
 *  - Full resource download (bwbxdla): downloads res/full.pak from the update server into the
 *    cache, keeping the sizes in BwbxUtil, broadcasting downloadProportionInfo as it goes and
 *    downloadResInfo at the end (0 done, -1 failed); "cancel" pauses it.
 */
package com.galtenor.assetsonly.main;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.base.HttpResult;
import com.galtenor.assetsonly.base.NetworkUtil;
import com.galtenor.assetsonly.main.bwbx.BwbxUtil;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BGService extends IntentService {
    private static final String TAG = "BGService";
    public static final int RESULT_NO_UPDATE = 3;
    public static final int RESULT_UPDATE = 4;

    public BGService() {
        super("BGService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        BwbxUtil.init(this, getApplication());
        String action = intent.getAction();
        Log.d(TAG, "action=" + action + " target=" + intent.getStringExtra("target"));
        if ("com.galtenor.open.action.gameverchk".equals(action) || intent.getBooleanExtra("startQuery", false)
                || intent.getBooleanExtra("checkPeriod", false) || "StartQueryService".equals(intent.getStringExtra("target"))) {
            checkVersion();
        } else if ("com.galtenor.open.action.bwbxdla".equals(action)) {
            if (intent.getBooleanExtra("cancel", false)) {
                BwbxUtil.downloadClosed = true;
            } else {
                BwbxUtil.downloadClosed = false;
                downloadAll();
            }
        }
    }

    private int hostVersion() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            return info.metaData == null ? versionCode : info.metaData.getInt("LEBIAN_VERCODE", versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void checkVersion() {
        PreferencesHelper.putBoolean(this, "lebian_module_gameinfo", "queryUpdating", true);
        try {
            int host = hostVersion();
            HttpResult result = NetworkUtil.fetch(BaseUtil.getInstance(this).getUrlRoot() + "gamever.php?pkg="
                    + getPackageName() + "&vercode=" + host, this);
            Matcher matcher = Pattern.compile("vcode=\"(\\d+)\"").matcher(result.body == null ? "" : result.body);
            if (result.responseCode != 200 || !matcher.find()) {
                Log.d(TAG, "no version from the update server: " + result.responseCode);
                return;
            }
            int newest = Integer.parseInt(matcher.group(1));
            Intent info = new Intent("com.galtenor.open.action.updateInfo");
            info.setPackage(getPackageName());
            info.putExtra("result", newest > host ? RESULT_UPDATE : RESULT_NO_UPDATE);
            info.putExtra("newestVersion", newest);
            sendBroadcast(info);
        } catch (Exception e) {
            Log.d(TAG, "version check failed: " + e);
        } finally {
            PreferencesHelper.remove(this, "lebian_module_gameinfo", "queryUpdating");
        }
    }

    private void proportion(int value) {
        Intent info = new Intent("com.galtenor.open.action.downloadProportionInfo");
        info.setPackage(getPackageName());
        info.putExtra("proportion", value);
        sendBroadcast(info);
    }

    private void downloadAll() {
        int result = 0;
        if (!BwbxUtil.isDownloadFinished(this)) {
            final int[] last = {-1};
            try {
                File pack = new File(BwbxUtil.getCurrCachePath(), "full.pak");
                BwbxUtil.download("full.pak", pack, new BwbxUtil.Progress() {
                    @Override
                    public void onProgress(long done, long total) {
                        BwbxUtil.totalSize = total;
                        BwbxUtil.currentDlSize = done;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent / 10 != last[0] / 10) {
                            last[0] = percent;
                            proportion(percent);
                        }
                    }
                });
                new File(BwbxUtil.getCurrCachePath(), "full.pak.done").createNewFile();
            } catch (Exception e) {
                Log.d(TAG, "resource download failed: " + e);
                result = -1;
            }
        }
        if (result == 0) {
            proportion(100);
        }
        Intent info = new Intent("com.galtenor.open.action.downloadResInfo");
        info.setPackage(getPackageName());
        info.putExtra("result", result);
        sendBroadcast(info);
    }
}
