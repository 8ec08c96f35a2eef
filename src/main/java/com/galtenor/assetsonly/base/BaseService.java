/*
 * Runs in the background to keep a set of downloadable modules up to date, to hand work on to a
 * separate background service, and to check once that the host app is set up the way this code
 * expects. Each queued intent is routed by its "from" extra or its action. Update runs ask a
 * server for a list of packages, queue one download per package, and block until the download
 * manager has finished all of them. onComplete runs once per finished download: it unpacks the
 * archive, records its version with the module manager, then wakes the waiting loop by notifying
 * on the shared download queue. The integration checks are chained, and each failing check opens a
 * prompt activity inside this package.
 */
package com.galtenor.assetsonly.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import com.galtenor.assetsonly.log.Logger;
import com.galtenor.assetsonly.log.ProtectedClassLoaderFactory;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Runs its work through IntentService, so onHandleIntent takes one intent at a time on a worker
 * thread. It also registers itself as the callback for every download it queues.
 */
public class BaseService extends IntentService implements DownloadManager.DownloadCallback {
    private static final String TAG = "BaseService";
    private static final String ACTION_START_PROMPTACTIVITY = "com.galtenor.open.action.startPromptActivity";
    private static final String PROMPT_DIALOG_TYPE = "dialogtype";
    /**
     * Sent as the dialog type for integration mismatches; the MERGE_* values below tell the prompt
     * which check failed.
     */
    private static final int DIALOG_TYPE_MERGEERR = 6;
    /**
     * Dialog type used only by the security id check, which sends an "errMsg" extra instead of a
     * merge type.
     */
    private static final int DIALOG_TYPE_ERROR = 13;
    private static final int MERGE_PERMISSION = 1;
    private static final int MERGE_AUTHORITIES = 2;
    private static final int MERGE_AREACONFIG = 4;
    private static final int MERGE_USAGE = 5;
    private static final String ACTION_BGSERVICE_GENERIC = "com.galtenor.assetsonly.action.BGService";
    private static final String BGSERVICE_CLASSNAME = "com.galtenor.assetsonly.main.BGService";
    /**
     * Extra key that tells the background service which job to run for a forwarded intent.
     */
    private static final String BGSERVICE_TARGET = "target";
    private static final String CRASH_REPORT_SERVICE_ACTION = "com.galtenor.kxqp.platform.action.CRASH_REPORT";
    private static final String BASE_SERVICE_ACTION = "com.galtenor.assetsonly.action.BaseService";
    private static final String ACT_BWBX_DOWLOADALL = "com.galtenor.open.action.bwbxdla";

    /**
     * Set at the start of every handled intent. It is read by the update and check helpers, so
     * those helpers must only run after onHandleIntent has assigned it.
     */
    private BaseUtil baseUtil;
    /**
     * Either the shared module manager or, for "from" 4, a separate instance. All update, install
     * and version calls in this class go through this field.
     */
    private ModuleManager sdkManager;

    /**
     * Shared download manager. Its monitor is the lock that downloadUpdates waits on and that
     * onComplete notifies under.
     */
    private DownloadManager downloadQueue;
    /**
     * Taken from the start intent's "startForground" extra. The shown code only writes it and logs
     * it.
     */
    private boolean foregroundRequested;

    public BaseService() {
        super("BaseService");
    }

    /**
     * Brings the modules up to date for the given SDK version. It then blocks the worker thread
     * until no listed download is still in progress, and installs everything if no SDK is present
     * afterwards.
     */
    private void downloadUpdates(int sdkVersion, boolean moduledown) {
        // In module-download mode, when the requested version equals the running internal version,
        // the modules are copied over from the shared manager and no server query is made.
        if (moduledown && sdkVersion == baseUtil.getInternalVersion()) {
            Logger.logDebug(TAG, "copy from cache");
            ModuleManager sdkManagerSource = ModuleManager.getInstance(getApplicationContext());
            ModuleManager.syncModules(sdkManagerSource, sdkManager);
            return;
        }

        // Returns an empty list when the check was throttled or failed, so the wait loop below
        // exits on its first pass.
        List<UpdateInfo> updateInfos = queryUpdateInfo(sdkVersion, moduledown);
        for (UpdateInfo info : updateInfos) {
            String saveName;
            int slash = info.source.lastIndexOf('/');
            saveName
                    = info.source.substring(slash + 1) + ".dload";

            // The UpdateInfo travels with the task as its tag, so onComplete can read the version
            // code and flag back from it.
            DownloadTask task = new DownloadTask(info.type, info.source, info.md5, sdkManager.getDownloadDir() + saveName, this, info);
            // the zip package is not downloaded when only the modules are requested
            if (!moduledown ||
                    !TextUtils.equals("zip", info.type)) {
                downloadQueue.enqueue(task, this);
            }
        }
        // Polls the state of every listed type and waits on the queue's monitor between passes. It
        // leaves only when every state reads 0.
        while (true) {
            // the states are read under the lock that a finishing download notifies under, so its
            // notification cannot come between the reading and the wait
            synchronized (downloadQueue) {
                boolean hasWorking = false;
                for (UpdateInfo info : updateInfos) {
                    Logger.logDebug(TAG, "type=" + info.type + " status=" + downloadQueue.getState(info.type));
                    // A type is still in progress while the queue reports a state other than 0.
                    // The state is looked up by the same type string that was passed as the task's
                    // first constructor argument.
                    if (downloadQueue.getState(info.type) != 0) {
                        hasWorking = true;
                        break;
                    }
                }
                if (!hasWorking) {
                    break;
                }
                try {
                    // Woken by the notifyAll in onComplete. A spurious wake-up only causes one
                    // more pass over the states.
                    downloadQueue.wait();
                } catch (InterruptedException e) {
                    // An interrupt is rethrown without being declared, which ends this intent's
                    // handling instead of continuing to wait.
                    throw sneakyThrow(e);
                }
            }
        }
        // Runs after every download has finished and been unpacked. It only installs when the
        // manager still reports no SDK.
        if (!sdkManager.sdkExists()) {
            sdkManager.installAll();
        }
    }

    /**
     * Checks whether any content provider from the platform's own package prefix (excluding the
     * demo prefix) has an authority that does not start with this package name plus ":". On a
     * mismatch it opens the prompt and returns false. If the package info cannot be read, the
     * check passes.
     */
    private boolean checkAuthorities() {
        boolean result = true;
        final StringBuilder buf = new StringBuilder();
        String pkgName = getPackageName();
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        if (pm != null) {
            try {
                packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PROVIDERS);
            } catch (Exception e) {
                Logger.logDebug(TAG, "checkAuthorities");
                e.printStackTrace();
            }
        }
        if (packageInfo != null) {
            ProviderInfo[] providers = packageInfo.providers;
            if (providers != null) {
                for (ProviderInfo providerInfo : providers) {
                    // Only providers whose class name starts with the platform prefix are
                    // examined.
                    if ((providerInfo.name != null) && (providerInfo.name.startsWith("com.galtenor")) && (!providerInfo.name.startsWith("com.galtenor.demohu"))) {
                        // A provider passes when its authority starts with "<package>:". A null
                        // authority is skipped.
                        if (providerInfo.authority != null && !providerInfo.authority.startsWith(pkgName + ":")) {
                            // the part before ":com", or the whole authority when it has none
                            int end = providerInfo.authority.indexOf(":com");
                            // For example, the authority "other.app:com.galtenor.x" is reported as
                            // "other.app". The break means only the first mismatching provider is
                            // listed.
                            buf.append("\r\n" + (end < 0 ? providerInfo.authority : providerInfo.authority.substring(0, end)));
                            break;
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(buf.toString())) {
            Intent intent = new Intent(ACTION_START_PROMPTACTIVITY);
            intent.setPackage(pkgName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(PROMPT_DIALOG_TYPE, DIALOG_TYPE_MERGEERR);
            intent.putExtra("mergeErrType", MERGE_AUTHORITIES);
            intent.putExtra("errContent", buf.toString());
            startActivity(intent);
            result = false;
        }
        return result;
    }


    /**
     * Compares the area stored in the settings with the range the main channel id falls in. It
     * opens the prompt and returns false on a mismatch, and returns true otherwise.
     */
    private boolean checkAreaConfig(Context context) {
        boolean result = false;
        // Area defaults to 0 when the setting is absent, which counts as a mismatch only for
        // channel ids above 800000.
        int areaType = SettingsAccessor.getIntSetting(context,
                "SELECTED_AREA", 0);
        BaseUtil baseUtil = BaseUtil.getInstance(context);
        int mainChannelId = baseUtil.getMainChannelId();

        // The intent is filled in before the decision but is started only in the two mismatch
        // branches.
        Intent intent = new Intent(ACTION_START_PROMPTACTIVITY);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PROMPT_DIALOG_TYPE, DIALOG_TYPE_MERGEERR);
        intent.putExtra("mergeErrType", MERGE_AREACONFIG);
        intent.putExtra("MainChId", mainChannelId);
        // Channel ids below 800000 must use area 0. For example, id 12000 with area 2 fails. Id
        // exactly 800000 matches neither branch and always passes.
        if ((mainChannelId < 800000)
                && (areaType == 1 || areaType == 2)) {
            intent.putExtra("errContent", "LBConfig.AREA_CN");
            startActivity(intent);
        } else if ((mainChannelId > 800000)
                && (areaType == 0)) {
            intent.putExtra("errContent", "LBConfig.AREA_OVS or LBConfig.AREA_TW");
            startActivity(intent);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Asks the update server which packages are available and turns each complete <info> element
     * into an UpdateInfo. It returns an empty list when throttled, and any exception ends parsing
     * with whatever entries were collected so far.
     */
    private List<UpdateInfo> queryUpdateInfo(int sdkVersion, boolean moduledown) {
        // The "v2_" prefix keeps separate timestamps for module-download mode, so the two modes do
        // not throttle each other.
        final String mark = moduledown ? "v2_" : "";
        Logger.logDebug(TAG, "queryUpdateInfo entered..");
        long lastTime = PreferencesHelper.getLong(this, "lebian_module_base",
                mark + "last_time", 0);
        long now = System.currentTimeMillis();
        // After more than an hour (3,600,000 ms) since the stored time, the cached server domains
        // are dropped.
        if (now - lastTime > 3600 * 1000) {
            PreferencesHelper.remove(this, "lebian_module_base", "sDomain");
            PreferencesHelper.remove(this, "lebian_module_base", "lDomain");
        }
        List<UpdateInfo> result = new ArrayList<UpdateInfo>();
        // The minimum gap between checks, 10,000 ms unless a stored value overrides it.
        long chkInterval = PreferencesHelper.getLong(BaseService.this,
                "lebian_module_base", "chksdk_interval", 10000);
        long lastChksdk = PreferencesHelper.getLong(this, "lebian_module_base",
                mark + "last_chksdk", 0);
        // Math.abs means a clock set backward by less than the interval also throttles. For
        // example, a check 4000 ms after the last one returns an empty list under the default
        // interval.
        if (Math.abs(now - lastChksdk) < chkInterval) {
            return result;
        }
        // The timestamp is written before the request, so a failed request still counts toward the
        // throttle.
        PreferencesHelper.putLong(this, "lebian_module_base",
                mark + "last_chksdk", now);
        StringBuilder urlBuf = new StringBuilder(baseUtil.getUrlRoot() + "chksdkupdate.php");
        urlBuf.append("?chid=" + baseUtil.getMainChannelId());
        urlBuf.append("&sdkver=" + sdkVersion);
        urlBuf.append("&mainver=" + sdkManager.getMainVer());
        urlBuf.append("&compver=" + sdkManager.getVMVer());
        urlBuf.append("&mustver=" + sdkManager.getMustVer());
        urlBuf.append("&uiver=" + sdkManager.getUIVer());
        try {
            // Every encoded value has "+" turned into "%20", so a space is sent as %20 rather than
            // as a plus sign.
            urlBuf.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChId(), "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&type=" + baseUtil.getProductCode());
            urlBuf.append("&pkg=" + getPackageName());
            urlBuf.append("&vercode="
                    + URLEncoder.encode(String.valueOf(baseUtil.getApkVersionCode(getPackageResourcePath())), "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&api=" + Build.VERSION.SDK_INT);
            urlBuf.append("&release=" + Build.VERSION.RELEASE);
            String uid = PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null);
            if (uid != null) {
                urlBuf.append("&uid=" + uid);
            }
            String abi = BaseUtil.getSystemProperty("ro.product.cpu.abi");
            // The system property is kept only when it reads "x86"; otherwise Build.CPU_ABI is
            // sent.
            if (!"x86".equalsIgnoreCase(abi)) {
                abi = Build.CPU_ABI;
            }
            urlBuf.append("&abi="
                    + URLEncoder.encode(abi, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&abi2="
                    + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            String abilist = BaseUtil.getSystemProperty("ro.product.cpu.abilist");
            String abilist32 = BaseUtil.getSystemProperty("ro.product.cpu.abilist32");
            String abilist64 = BaseUtil.getSystemProperty("ro.product.cpu.abilist64");
            urlBuf.append("&abilist="
                    + URLEncoder.encode(abilist, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&abilist32="
                    + URLEncoder.encode(abilist32, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&abilist64="
                    + URLEncoder.encode(abilist64, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&brand="
                    + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&manufacturer="
                    + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&model="
                    + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlBuf.append("&product="
                    + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));


            String imei = baseUtil.getHashedDeviceId();
            String aid = baseUtil.getDeviceIdentifier();
            if (imei != null && imei.length() > 0) {
                urlBuf.append("&imei=" + imei);
            }
            if (aid != null && aid.length() > 0) {
                urlBuf.append("&andid=" + aid);
            }

            // The "ename" parameter is added only when the class loader factory enables it.
            if (ProtectedClassLoaderFactory.isEnameEnabled()) {
                urlBuf.append("&ename=" + ProtectedClassLoaderFactory.getEname());
            }

            HttpResult httpResult = NetworkUtil.fetch(urlBuf.toString(), this);
            // On any non-200 answer, the domain list is refreshed and the request is sent once
            // more. The retry keeps everything from "chksdkupdate.php" onward and puts the
            // possibly changed URL root in front of it.
            if (httpResult.responseCode != 200) {
                checkDomain();
                String s = urlBuf.toString();
                String path = s.substring(s.indexOf("chksdkupdate.php"), s.length());
                httpResult = NetworkUtil.fetch(baseUtil.getUrlRoot() + path, this);
            }
            if (httpResult.responseCode == 200) {
                // The body is turned into bytes with the platform default charset, while the
                // parser is told to read UTF-8.
                ByteArrayInputStream xmlStream = new ByteArrayInputStream(httpResult.body.getBytes());
                XmlPullParser xmlParser = Xml.newPullParser();
                xmlParser.setInput(xmlStream, "UTF-8");
                for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                     eventType = xmlParser.next()) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Element names are matched without regard to case. Other elements are
                            // walked over and ignored.
                            if (xmlParser.getName().equalsIgnoreCase("info")) {
                                String type = xmlParser.getAttributeValue(null, "tp");
                                String flag = xmlParser.getAttributeValue(null, "flag");
                                String src = xmlParser.getAttributeValue(null, "source");
                                String vcode = xmlParser.getAttributeValue(null, "vcode");
                                String vsize = xmlParser.getAttributeValue(null, "vsize");
                                String vmd5 = xmlParser.getAttributeValue(null, "vmd5");
                                // An element missing any of the six attributes is skipped without
                                // an error.
                                if (type != null && flag != null && src != null && vcode != null
                                        && vsize != null && vmd5 != null) {
                                    Logger.logDebug(TAG, "queryUpdateInfo flag=" + flag + ", source=" + src
                                            + ", vcode=" + vcode + ", vsize=" + vsize + ", vmd5=" + vmd5
                                            + ", type=" + type);

                                    // A vcode or vsize that is not a number throws here, and the
                                    // outer catch then ends parsing for the rest of the document.
                                    // For example, tp="ui" vcode="12" vsize="3456" gives an entry
                                    // with version 12 and size 3456.
                                    result.add(new UpdateInfo(type, flag, src, Integer.parseInt(vcode),
                                            Long.parseLong(vsize), vmd5));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                }
                xmlStream.close();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "queryUpdateInfo e=" + e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the server for current domains and stores any non-empty "sn" and "ln" values as sDomain
     * and lDomain. It also records the time, which queryUpdateInfo later compares against its
     * one-hour limit. Failures are printed and ignored.
     */
    private void checkDomain() {
        Logger.logDebug(TAG, "checkDomain entered");
        StringBuilder urlBuf = new StringBuilder(baseUtil.getServerUrl());
        urlBuf.append("?chid=" + baseUtil.getMainChannelId());
        try {
            // If encoding fails, the cpmeta parameter is left out and the request still goes
            // ahead.
            urlBuf.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChId(), "UTF-8"));
        } catch (Exception e) {
        }
        urlBuf.append("&type=" + baseUtil.getProductCode());
        urlBuf.append("&sdkver=" + baseUtil.getInternalVersion());
        String uid = PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null);
        if (uid != null) {
            urlBuf.append("&uid=" + uid);
        }
        int useHttpOrHttps = SettingsAccessor.getIntSetting(this,
                "USE_HTTP_OR_HTTPS", 0);
        // Any non-zero setting asks the server for secure addresses (bssl=1); the default 0 sends
        // bssl=0.
        if (useHttpOrHttps != 0) {
            urlBuf.append("&bssl=1");
        } else {
            urlBuf.append("&bssl=0");
        }
        try {
            HttpResult httpResult = NetworkUtil.fetch(urlBuf.toString(), this);
            if (httpResult.responseCode == 200) {
                ByteArrayInputStream xmlStream = new ByteArrayInputStream(httpResult.body.getBytes());
                XmlPullParser xmlParser = Xml.newPullParser();
                xmlParser.setInput(xmlStream, "UTF-8");
                String sDomain, lDomain, sHTTP;
                for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                     eventType = xmlParser.next()) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // Each <dlist> element overwrites the stored values and time, so the
                            // last matching element wins.
                            if (xmlParser.getName().equalsIgnoreCase("dlist")) {
                                sDomain = xmlParser.getAttributeValue("", "sn");
                                lDomain = xmlParser.getAttributeValue("", "ln");
                                // The "sl" value is only logged, not stored.
                                sHTTP = xmlParser.getAttributeValue("", "sl");
                                Logger.logDebug(TAG, "replace sDomain:"
                                        + sDomain + " lDomain:"
                                        + " sHTTP:"
                                        + sHTTP);
                                // Empty or missing values leave the previously stored domain in
                                // place.
                                if (sDomain != null && sDomain.length() > 0) {
                                    PreferencesHelper.putString(this, "lebian_module_base",
                                            "sDomain", sDomain);
                                }
                                if (lDomain != null && lDomain.length() > 0) {
                                    PreferencesHelper.putString(this, "lebian_module_base",
                                            "lDomain", lDomain);
                                }
                                long now = System.currentTimeMillis();
                                PreferencesHelper.putLong(this, "lebian_module_base",
                                        "last_time", now);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                }
                xmlStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes only when the flag asset can be opened. The stream is opened just to test that the
     * asset exists, then closed.
     */
    private boolean checkFlagFile() {
        boolean result = true;
        InputStream in = null;
        try {
            in = getAssets().open("lebianFlag.xml");
        } catch (IOException e) {
            // a missing flag asset fails the check
            result = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Checks that the manifest requests each permission in a fixed list and prompts with every
     * missing one, each on its own line. An exception while reading the package info leaves the
     * check passing.
     */
    private boolean checkPermissions() {
        boolean result = true;
        final StringBuilder buf = new StringBuilder();
        String[] mustPermissions = new String[]{
                "android.permission.GET_DETAILED_TASKS",
                "android.permission.REORDER_TASKS",
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE"
        };
        String[] addPermission = {"android.permission.GET_TASKS"};
        ArrayList<String> mustPermissionsList = new ArrayList<>(Arrays
                .asList(mustPermissions));
        // GET_TASKS is required only below API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mustPermissionsList.add(addPermission[0]);
        }
        String pkgName = getPackageName();
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
                if (pi != null) {
                    List<String> permissions = Arrays.asList(pi.requestedPermissions);
                    for (String per : mustPermissionsList) {
                        if (!permissions.contains(per)) {
                            // Each missing permission is prefixed with CRLF, so the prompt text
                            // begins with a line break.
                            buf.append("\r\n" + per);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(buf.toString())) {
            result = false;
            Intent intent = new Intent(ACTION_START_PROMPTACTIVITY);
            intent.setPackage(pkgName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(PROMPT_DIALOG_TYPE, DIALOG_TYPE_MERGEERR);
            intent.putExtra("mergeErrType", MERGE_PERMISSION);
            intent.putExtra("errContent", buf.toString());
            startActivity(intent);
        }
        return result;
    }

    /**
     * Fails and shows an error prompt when the security id is null or equals the placeholder
     * "def.d".
     */
    private boolean checkSecId() {
        boolean result = true;
        String secId = baseUtil.getSecId();
        if (secId == null || secId.equals("def.d")) {
            Intent intent = new Intent(ACTION_START_PROMPTACTIVITY);
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(PROMPT_DIALOG_TYPE, DIALOG_TYPE_ERROR);
            intent.putExtra("errMsg", "LEBIAN_SECID");
            startActivity(intent);
            result = false;
        }
        return result;
    }

    /**
     * Passes when at least one of the two usage settings is true. Otherwise it opens the usage
     * prompt, which has no error content.
     */
    private boolean checkUsageFlags() {
        boolean result = false;
        boolean useBwbx = false;
        boolean useRegeng = false;
        useBwbx = SettingsAccessor.getBooleanSetting(this,
                "USE_BWBX", false);
        useRegeng = SettingsAccessor.getBooleanSetting(this,
                "USE_REGENG", false);
        if (useBwbx || useRegeng) {
            Logger.logDebug(TAG, "ub is:" + useBwbx + " ur is:" + useRegeng);
            result = true;
        } else {
            Intent intent = new Intent(ACTION_START_PROMPTACTIVITY);
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(PROMPT_DIALOG_TYPE, DIALOG_TYPE_MERGEERR);
            intent.putExtra("mergeErrType", MERGE_USAGE);
            startActivity(intent);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy");
        // Passing true also removes the notification that startForegroundNotification may have
        // posted.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Creates a low-importance channel with id "id", builds a notification that uses the app icon
     * as its small icon, and makes the service foreground with notification id 97. Where
     * NotificationChannel does not exist, the class lookup throws, the error is logged and the
     * service stays in the background.
     */
    private void startForegroundNotification() {
        // NotificationChannel and the channel-id builder are reached through reflection
        try {
            Class<?> channelClass = Class.forName("android.app.NotificationChannel");

            Constructor constructor = channelClass.getDeclaredConstructor(String.class, CharSequence.class, int.class);
            Object channel = constructor.newInstance("id", "notification", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Method createNotificationChannel = manager.getClass().getDeclaredMethod("createNotificationChannel", channelClass);
            createNotificationChannel.setAccessible(true);
            createNotificationChannel.invoke(manager, channel);

            Class<?> notificationBuilderClass = Class.forName("android.app.Notification$Builder");
            Constructor notificationConstructor = notificationBuilderClass.getDeclaredConstructor(Context.class, String.class);
            Object notificationbuilder = notificationConstructor.newInstance(this, "id");
            Method setSmallIcon = notificationBuilderClass.getDeclaredMethod("setSmallIcon", int.class);
            setSmallIcon.setAccessible(true);
            // setSmallIcon returns the builder, and build is then called on that returned object.
            Object iconBuilder = setSmallIcon.invoke(notificationbuilder, getPackageManager().getApplicationInfo(getPackageName(), 0).icon);

            Method build = notificationBuilderClass.getDeclaredMethod("build");
            build.setAccessible(true);
            Object notification = build.invoke(iconBuilder);

            startForeground(97, (Notification) notification);
        } catch (Exception e) {
            Logger.logDebug(TAG, "startForeground err: " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            foregroundRequested = intent.getBooleanExtra("startForground", false);
            Logger.logDebug(TAG, "onStartCommand:startForground= " + foregroundRequested);
            if (foregroundRequested) {
                startForegroundNotification();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        baseUtil = BaseUtil.getInstance(getApplicationContext());
        downloadQueue = DownloadManager.getInstance();
        int from = intent.getIntExtra("from", 0);
        String action = intent.getAction();

        Logger.logDebug(TAG, "from=" + from + ", action=" + action);

        // "from" 4 works on a fresh manager created with true, so module downloads are kept
        // separate from the shared instance. All other routes use the shared instance.
        if (from != 4) sdkManager = ModuleManager.getInstance(getApplicationContext());
        else sdkManager = ModuleManager.newInstance(getApplicationContext(), true);

        switch (from) {
            case 4:
                // Runs even without a network. The connectivity test below only gates the
                // follow-up start.
                downloadUpdates(intent.getIntExtra("sdkVersion", 0), true);
                if (NetworkUtil.isConnected(this)) {
                    boolean sdkExists = sdkManager.sdkExists();
                    if (sdkExists) {
                        try {
                            if (BaseUtil.isBwbxEnabled(this)) {
                                // Waits 3 seconds before handing off when that feature is enabled.
                                Thread.sleep(3000);
                            }
                            Intent bgintent = new Intent(ACTION_BGSERVICE_GENERIC);
                            bgintent.setComponent(new ComponentName(this,
                                    BGSERVICE_CLASSNAME));
                            bgintent.putExtra(BGSERVICE_TARGET, "RescueService");
                            // The original intent is passed along whole. The "vm" extra is set
                            // only on this route.
                            bgintent.putExtra("intent", intent);
                            bgintent.putExtra("vm", true);
                            bgintent.setPackage(getPackageName());
                            BaseUtil.startService(bgintent, this);
                        } catch (Exception e) {
                            Logger.logDebug(TAG, "startBG ACTION_BGSERVICE_GENERIC e=" + e);
                        }

                    } else {
                        // With no SDK present, the manager's own background start is asked to
                        // start the game, and also to query for updates unless the setting is off
                        // (default on).
                        Bundle params = new Bundle();
                        params.putBoolean("startGame", true);
                        boolean startupFlag = SettingsAccessor.getBooleanSetting(this,
                                "AUTO_CHECK_NEWVER_ONSTART",
                                true);
                        if (startupFlag) {
                            params.putBoolean("startQuery", true);
                        }
                        sdkManager.startBg(params);
                    }
                }
                break;
            case 1:
                // Taken before the download, so it reflects whether an SDK existed before this run
                // installed one.
                boolean firstTime = !sdkManager.sdkExists();
                if (NetworkUtil.isConnected(this)) {
                    downloadUpdates(baseUtil.getInternalVersion(), false);
                    if (firstTime) {
                        Bundle params = new Bundle();
                        params.putBoolean("startGame", true);
                        boolean startupFlag = SettingsAccessor.getBooleanSetting(this,
                                "AUTO_CHECK_NEWVER_ONSTART",
                                true);
                        if (startupFlag) {
                            params.putBoolean("startQuery", true);
                        }
                        sdkManager.startBg(params);
                    } else {
                        // An existing SDK hands the intent to the background service's rescue job,
                        // using the same 3-second wait as route 4.
                        try {
                            if (BaseUtil.isBwbxEnabled(this)) {
                                Thread.sleep(3000);
                            }
                            Intent bgintent = new Intent(ACTION_BGSERVICE_GENERIC);
                            bgintent.setComponent(new ComponentName(this,
                                    BGSERVICE_CLASSNAME));
                            bgintent.putExtra(BGSERVICE_TARGET, "RescueService");
                            bgintent.putExtra("intent", intent);
                            bgintent.setPackage(getPackageName());
                            BaseUtil.startService(bgintent, this);
                        } catch (Exception e) {
                            Logger.logDebug(TAG, "startBG ACTION_BGSERVICE_GENERIC e=" + e);
                        }
                    }
                }
                // the integration checks run until they all pass once
                boolean checkImploded = PreferencesHelper.getBoolean(this, "lebian_module_base",
                        "check_imploded", false);
                if (!checkImploded && checkUsageFlags() &&
                        checkPermissions() && checkAuthorities() && checkFlagFile() && checkAreaConfig(this) && checkSecId()) {
                    PreferencesHelper.putBoolean(this, "lebian_module_base",
                            "check_imploded", true);
                }
                break;
            case 2:
                // The broadcast to handle arrives wrapped inside the "intent" extra. Anything that
                // is not an Intent ends handling.
                Parcelable extra = intent.getParcelableExtra("intent");
                if (!(extra instanceof Intent)) {
                    return;
                }
                Intent forward = (Intent) extra;
                String forwardAction = forward.getAction();
                Logger.logDebug(TAG, "forwarded action=" + forwardAction);
                if (forwardAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Logger.logDebug(TAG, "connected=" + NetworkUtil.isConnected(this));
                    if (NetworkUtil.isConnected(this)) {
                        long lastCheck = PreferencesHelper.getLong(this, "lebian_module_base",
                                "last_chk_nw", 0);
                        long now = System.currentTimeMillis();
                        int nwInterval = PreferencesHelper.getInt(this, "lebian_module_base",
                                "nw_interval", 10); //单位：分钟
                        // The check runs at most once per interval in minutes. For example, the
                        // default 10 needs more than 600,000 ms since the last recorded check.
                        if (now - lastCheck > nwInterval * 60 * 1000) {
                            // The time is stored before downloading, so a failed update still
                            // waits a full interval.
                            PreferencesHelper.putLong(this, "lebian_module_base",
                                    "last_chk_nw", now);
                            downloadUpdates(baseUtil.getInternalVersion(), false);
                            boolean sdkExists = sdkManager.sdkExists();
                            if (sdkExists) {
                                Bundle params = new Bundle();
                                params.putBoolean("checkPeriod", true);
                                sdkManager.startBg(params);

                                // The full download is started only when the app is not in front
                                // and the try flag is set.
                                if (!BaseUtil.isOwnAppOnTop(this) && BaseUtil.hasTryFlag(this)) {
                                    try {
                                        Intent it = new Intent(ACT_BWBX_DOWLOADALL);
                                        it.setPackage(getPackageName());
                                        it.setComponent(new ComponentName(this, "com.galtenor.assetsonly.main.BGService"));
                                        it.putExtra("netChange", true);
                                        BaseUtil.startService(it, this);

                                    } catch (Exception e) {
                                        Logger.logDebug(TAG, "startBG ACT_BWBX_DOWLOADALL e=" + e);
                                    }

                                }
                            }
                        }
                    }
                } else {
                    // Any other forwarded broadcast goes to the receiver job, but only once an SDK
                    // exists.
                    if (sdkManager.sdkExists()) {
                        try {
                            Intent i = new Intent(ACTION_BGSERVICE_GENERIC);
                            i.setComponent(new ComponentName(this, BGSERVICE_CLASSNAME));
                            i.putExtra(BGSERVICE_TARGET, "ReceiverService");
                            i.putExtra("intent", forward);
                            i.setPackage(getPackageName());
                            BaseUtil.startService(i, this);
                        } catch (Exception e) {
                            Logger.logDebug(TAG, "startBG ACTION_BGSERVICE_GENERIC e=" + e);
                        }

                    }
                }
                break;
            default:
                // The crash-report action is passed to the crash report job, but only when an SDK
                // exists. Unknown actions, or a missing SDK, do nothing.
                if (action != null && action.equals(CRASH_REPORT_SERVICE_ACTION)
                        && sdkManager.sdkExists()) {
                    try {
                        Intent bgintent = new Intent(ACTION_BGSERVICE_GENERIC);
                        bgintent.setComponent(new ComponentName(this,
                                BGSERVICE_CLASSNAME));
                        bgintent.putExtra(BGSERVICE_TARGET, "CrashReportService");
                        bgintent.putExtra("intent", intent);
                        bgintent.setPackage(getPackageName());
                        BaseUtil.startService(bgintent, this);
                    } catch (Exception e) {
                        Logger.logDebug(TAG, "startBG CRASH_REPORT_SERVICE_ACTION e=" + e);
                    }
                } else if (action != null && action.equals(BASE_SERVICE_ACTION)
                        && sdkManager.sdkExists()) {
                    try {
                        String reason = intent.getStringExtra("reason");
                        String target = null;
                        // Only the reason "wakeup" picks a job. Any other reason forwards the
                        // intent with no target extra.
                        if (reason != null && reason.equals("wakeup")) {
                            target = "StartQueryService";
                        }
                        Intent bgintent = new Intent(ACTION_BGSERVICE_GENERIC);
                        bgintent.setComponent(new ComponentName(this,
                                BGSERVICE_CLASSNAME));
                        if (target != null) {
                            bgintent.putExtra(BGSERVICE_TARGET, target);
                        }
                        bgintent.putExtra("intent", intent);
                        bgintent.setPackage(getPackageName());
                        BaseUtil.startService(bgintent, this);
                    } catch (Exception e) {
                        Logger.logDebug(TAG, "startBG ACTION_BGSERVICE_GENERIC e=" + e);
                    }
                }
                break;
        }
    }

    @Override
    public void onComplete(DownloadTask task) throws IOException {
        switch (task.state) {
            // In this state the archive is unpacked into a folder chosen by task id, and the
            // matching version and flag are recorded.
            case 4:
                UpdateInfo info = (UpdateInfo) task.tag;
                ModuleManager sdkManagerInstall = sdkManager;
                String unzipDir;
                if (task.taskId.equals("main")) {
                    unzipDir = sdkManager.getDownloadDir() + "main/";
                    sdkManagerInstall.setMainVer(info.versionCode);
                    sdkManagerInstall.setMainFlag(info.flag);
                } else if (task.taskId.equals("must")) {
                    unzipDir = sdkManager.getDownloadDir() + "must/";
                    sdkManagerInstall.setMustVer(info.versionCode);
                    sdkManagerInstall.setMustFlag(info.flag);
                } else if (task.taskId.equals("ui")) {
                    unzipDir = sdkManager.getDownloadDir() + "ui/";
                    sdkManagerInstall.setUIVer(info.versionCode);
                    sdkManagerInstall.setUIFlag(info.flag);
                } else {
                    unzipDir = sdkManager.getDownloadDir() + "vm/";
                    sdkManagerInstall.setVMVer(info.versionCode);
                    PreferencesHelper.putBoolean(this, "lebian_module_base", "vmupdate", true);
                    sdkManagerInstall.setVMFlag(info.flag);
                }
                // The version and flag are set before unpacking, and saveVersionInfo runs only if
                // unpacking succeeds.
                new File(unzipDir).mkdirs();
                File srcFile = new File(task.savePath);
                try {
                    BaseUtil.unzipTo(srcFile, unzipDir);
                    sdkManagerInstall.saveVersionInfo(false);
                } finally {
                    // The archive is deleted whether or not unpacking succeeded. An unpacking
                    // error still propagates to the caller.
                    srcFile.delete();
                }
                Logger.logDebug(TAG, "finish " + task.taskId);
                break;
            case 5:
                // In this state only the downloaded file is deleted, and no version is recorded.
                new File(task.savePath).delete();
                break;
        }
        // Taken on the same monitor the wait loop reads states under, so the removal and the
        // wake-up cannot fall between its state check and its wait.
        synchronized (downloadQueue) {
            downloadQueue.cancel(task.taskId);
            downloadQueue.notifyAll();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original exception is thrown as is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
