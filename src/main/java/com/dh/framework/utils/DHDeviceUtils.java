/*
 * Gathers device, system, network and locale details on Android and derives a persistent device
 * identifier from them. getDeviceMD5 drives the identifier path: loadDeviceId first looks for a
 * stored value in SharedPreferences and external storage. Only when neither store has one does it
 * hash a mix of MAC, phone ID, android_id, googleId, serial and nanoTime, chosen by
 * DHAPPUtils.isChina and SDK level. saveDeviceId then writes the result back to both stores. The
 * static fields act as process-wide caches shared by these methods, so googleId only feeds the
 * hash if createGoogleId has already filled it.
 */
package com.dh.framework.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;

import org.apache.http.conn.util.InetAddressUtils;

public class DHDeviceUtils {

    /**
     * Cached device identifier, empty until loadDeviceId or a generator sets it; once non-empty,
     * getDeviceMD5 and createLocalId return or keep it without recomputing. volatile makes a write
     * from one thread visible to readers on others.
     */
    private static volatile String mDeviceId;
    /**
     * Advertising ID cache filled by createGoogleId; getDeviceMD5 reads it directly, so until that
     * call succeeds it adds nothing to the hash.
     */
    private static String googleId;
    /**
     * MAC cache for getWifiMac; while empty or null, each call queries again, and once set it is
     * returned as is.
     */
    private static String strMac;

    /**
     * Holds the 32-character value from getStringRandom, so every later request for length 32
     * returns this same string.
     */
    private static String sessionId;
    static {
        mDeviceId = "";
        googleId = "";
        strMac = "";
        sessionId = "";
        // Runs at class load, so the observer is registered as soon as any member of this class is
        // first used.
        CacheManager.registerObserver(new CacheManager.Observer() {
            @Override
            public int initType() {
                return InitManager.NOW_INIT;
            }

            @Override
            public void init(Context context) {
                CacheManager.put("dev_os", "android");
                // Passing 32 also seeds sessionId, so the session_id in CacheManager matches what
                // later getStringRandom(32) calls return.
                CacheManager.put("session_id", getStringRandom(32));
            }
        });
    }


    /**
     * @return 系统SDK版本号（Build.VERSION.SDK_INT）的字符串形式
     */
    public static String GetAndroidSDKCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }


    /**
     * @return 品牌名称,如:LeNovo
     * */
    public static String GetBrand() {
        return Build.BRAND;

    }

    /**
     * @return 获取当前网络 返回当前网络名称
     * */
    public static String GetNetTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means no active network, reported as the literal "no service" rather
        // than null.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            // The mobile connection's subtype name, such as "LTE", is more specific
            // than its type name.
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // For mobile the subtype name (for example "LTE") is returned; for other types the
                // type name, such as "WIFI".
                return ni.getSubtypeName();
            } else {
                return ni.getTypeName();
            }
        } else {
            return "no service";
        }
    }

    /**
     * @return 返回当前运营商网络类型
     * */
    public static int GetOperatorsNetType(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns one of TelephonyManager's NETWORK_TYPE_* int constants for the current data
        // connection.
        return mTelephonyManager.getNetworkType();
    }

    /**
     * Needs READ_PHONE_STATE; without it, or when getDeviceId throws, the result is "", so callers
     * cannot tell a denied permission from a failure.
     */
    public static String GetPhoneIEMI(Context mContext) {
        if (DHPermissionUtils.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
            String imei = "";
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                imei = mTelephonyMgr.getDeviceId();
            } catch (Exception e) {
            }
            return imei;
        }

        return "";
    }

    /**
     * @return 返回电话的唯一标识IESI码
     * */
    public static String GetPhoneIESI(Context mContext) {
        // Gated by DHPermissionUtils.hasSelfPermission, whereas GetPhoneIMSI uses hasPermission;
        // both then return getSubscriberId, or "" on exception.
        if (DHPermissionUtils.hasSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
            String iesi = "";
            // READ_PHONE_STATE
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                iesi = mTelephonyMgr.getSubscriberId();
            } catch (Exception e) {
            }
            return iesi;
        }
        return "";
    }

    /**
     * @return 返回电话的唯一标识
     * */
    public static String GetPhoneIMEI(Context mContext) {
        // Same lookup as GetPhoneIEMI: getDeviceId under READ_PHONE_STATE, "" when the permission
        // is absent or the call throws.
        if (DHPermissionUtils.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
            String imei = "";
            // READ_PHONE_STATE
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                imei = mTelephonyMgr.getDeviceId();
            } catch (Exception e) {
            }
            return imei;
        }
        return "";
    }

    /**
     * @return 返回SIM的唯一标识
     * */
    public static String GetPhoneIMSI(Context mContext) {
        // Returns the subscriber ID; "" when READ_PHONE_STATE is missing or the call throws.
        if (DHPermissionUtils.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
            String imsi = "";
            // READ_PHONE_STATE
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = mTelephonyMgr.getSubscriberId();
            } catch (Exception e) {
            }
            return imsi;
        }
        return "";
    }

    /**
     * @return 获取手机型号
     * */
    public static String GetPhoneModelName() {
        return Build.MODEL;
    }

    /**
     * @return 返回手机的分辨率
     * */
    public static String GetRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Height comes first: a portrait 1080-by-1920 display yields "1920*1080". The values
        // follow the current orientation of DisplayMetrics.
        return new StringBuilder().append(screenHeight).append("*").append(screenWidth).toString();
    }

    public static String GetSerial() {
        String serial = Build.SERIAL;
        serial = serial.trim();
        Log.d("serial:" + serial);
        // After trimming, a blank serial collapses to "", which callers such as createLocalId use
        // to skip the serial.
        if (DHTextUtils.isEmpty(serial)) {
            return "";
        }
        return serial;
    }

    /**
     * @return 返回运营商名称
     * */
    public static String GetSimOperatorName(Context mContext) {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.getSimOperatorName();
    }

    /**
     * @return A build ID string meant for displaying to the user
     */
    public static String GetSystemDispay() {
        return Build.DISPLAY;
    }

    /**
     * @return A string that uniquely identifies this build
     */
    public static String GetSystemFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * @return 获取系统的Rom 基本信息
     */
    public static String GetSystemValue(Context context) {
        // The fields are joined with no separators, so they cannot be split apart again; the value
        // is only useful as hash input, as in getDeviceMD5.
        String sysValue = new StringBuilder().append(GetSystemDispay()).append(GetSystemFingerprint()).append(GetSystemVersionRelsase())
                .append(GetPhoneModelName()).append(GetAndroidSDKCode()).append(GetPhoneIEMI(context)).toString();
        if (!DHTextUtils.isEmpty(sysValue)) {
            sysValue = sysValue.trim();
        }

        // The timestamp fallback runs only if every part was empty or whitespace; sysValue is then
        // empty, so the result is just the current millisecond count.
        if (DHTextUtils.isEmpty(sysValue)) {
            sysValue = new StringBuilder().append(sysValue).append(System.currentTimeMillis()).toString();
        }

        Log.d("sysValue: " + sysValue);
        return sysValue;
    }

    /**
     * Same build-derived string as GetSystemValue but without the phone identifier, so it needs no
     * READ_PHONE_STATE and does not change when that permission is granted or revoked.
     */
    public static String GetSystemValueTwo(Context context) {
        String sysValue = new StringBuilder().append(GetSystemDispay()).append(GetSystemFingerprint()).append(GetSystemVersionRelsase())
                .append(GetPhoneModelName()).append(GetAndroidSDKCode()).toString();
        if (!DHTextUtils.isEmpty(sysValue)) {
            sysValue = sysValue.trim();
        }

        if (DHTextUtils.isEmpty(sysValue)) {
            sysValue = new StringBuilder().append(sysValue).append(System.currentTimeMillis()).toString();
        }

        Log.d("sysValue: " + sysValue);
        return sysValue;
    }

    /**
     * @return The user-visible version string. E.g., "1.0" or "3.4b5".
     */
    public static String GetSystemVersionRelsase() {

        return Build.VERSION.RELEASE;
    }

    /**
     * Formats each byte as two uppercase hex digits plus a colon, then drops the last colon:
     * {0x0A, (byte)0xFF} gives "0A:FF". Null or empty input returns null, which
     * getMachineHardwareAddress uses to move on to the next interface.
     */
    private static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            buf.append(String.format("%02X:", b));
        }

        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }

        return buf.toString();
    }

    /**
     * 执行命令并返回第一行包含filter的输出；读到末尾仍未找到时返回null，出错时返回已读取的内容
     */
    static private String callCmd(String cmd, String filter) {
        String result = "";
        String line = "";
        try {
            // Runtime.exec runs the command without a shell, so cmd is split on whitespace and
            // pipes or redirects are not interpreted.
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);

            while (true) {
                line = br.readLine();
                // A matching line is returned whole; end of output returns null, so the
                // accumulated result only comes back when an exception stops the read.
                if (line == null || line.contains(filter)) {
                    return line;
                }
                // Non-matching lines are joined with no separator.
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }

    public static String createGoogleId(final Context context) {
        // Lookup order: the in-memory field, then the "gps_adid" entry in CacheManager, then
        // AdvertisingIdClientUtils.
        if (TextUtils.isEmpty(googleId)) {
            String cachedId = CacheManager.getString("gps_adid");
            if (TextUtils.isEmpty(cachedId)) {
                Log.d("request google id ");
                try {
                    String id = AdvertisingIdClientUtils.getGoogleAdId(context.getApplicationContext());
                    googleId = id;
                    if (!TextUtils.isEmpty(googleId)) {
                        // Persisted only when non-empty, so a failed lookup is not cached and the
                        // next call tries again.
                        CacheManager.put("gps_adid", googleId);
                        return googleId;
                    }
                    Log.d("google id " + googleId);
                } catch (Exception ex) {
                }
            } else {
                googleId = cachedId;
                return googleId;
            }
        } else {
            return googleId;
        }

        // Reached when the lookup returned empty or threw; googleId stays empty, so the next call
        // retries.
        return "";
    }

    /**
     * 创建本地设备id：由android_id、序列号与当前纳秒时间拼接后取MD5，只是粗略的随机计算。
     *
     * @param context
     */
    protected static void createLocalId(Context context) {
        // Because nanoTime is appended, every generation gives a different hash: android_id "abc",
        // serial "S1" and nanoTime 123 hash "abcS1123". Stability therefore comes only from
        // saveDeviceId persisting the first result.
        if (TextUtils.isEmpty(mDeviceId)) {
            String localId = getAndroidId(context);
            if (!TextUtils.isEmpty(GetSerial())) {
                localId = localId + GetSerial();
            }
            localId = localId + String.valueOf(System.nanoTime());
            if (!TextUtils.isEmpty(localId)) {
                String md5 = DHSecurityUtils.getMd5(localId);
                // Checked again so that an ID set between the outer check and here is not
                // overwritten.
                if (TextUtils.isEmpty(mDeviceId)) {
                    mDeviceId = md5;
                    Log.d("Device MD5: local id " + localId + " deviceid " + mDeviceId);
                    saveDeviceId(context, mDeviceId);
                }
            }
            return;
        }

        Log.d("local direct return deviceid : " + mDeviceId + " " + googleId);
    }

    public static String getAndroidId(Context context) {
        // Read through the content resolver from Settings.Secure and logged as is; callers
        // concatenate it into hash input.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("android_id:" + androidId);
        return androidId;
    }

    @SuppressLint("NewApi")
    public static String getCountry(Context context) {
        Locale mLocale = null;
        // Below API 24 the single Configuration.locale is used; from 24 on, the first entry of the
        // LocaleList.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 如果在7.0以下
            mLocale = context.getResources().getConfiguration().locale;// 获取当前的语言环境
        } else {
            // getLocales().get(0) 是获取到的是主语言环境，一般用户安装的第一个语言
            int localIndex = 0;
            mLocale = context.getResources().getConfiguration().getLocales().get(localIndex);// 获取当前的语言环境
        }
        if (mLocale == null) {
            return "";
        }
        // Returns the region part of the locale, for example "CN" for zh_CN, or "" when the locale
        // has no region.
        return mLocale.getCountry();
    }

    public static String getCurrentDate() {
        // Uses a 24-hour clock and the default locale and time zone; a new formatter is built per
        // call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new Date());
    }

    public static String getCurrentTime() {
        // Current epoch milliseconds as a decimal string.
        return new StringBuilder().append(System.currentTimeMillis()).toString();
    }

    /**
     * 获取设备标识：先从本地存储加载，没有时根据地区与系统版本生成并保存。
     *
     * @param context
     * @return 设备标识的MD5
     */

    @Deprecated
    @SuppressLint("DefaultLocale")
    public static String getDeviceMD5(Context context) {

        // Loading first means a stored ID wins; generation below runs only when neither
        // SharedPreferences nor the external copy holds one.
        loadDeviceId(context);
        if (TextUtils.isEmpty(mDeviceId)) {

            // When isChina is false, a known googleId is hashed on its own; otherwise
            // createLocalId hashes android_id, serial and nanoTime.
            if (!DHAPPUtils.isChina(context)) {
                if (TextUtils.isEmpty(googleId)) {
                    createLocalId(context);
                } else {
                    // Unlike the other branches this hash has no timestamp, so the same
                    // advertising ID always yields the same device ID.
                    String md5 = DHSecurityUtils.getMd5(googleId);
                    if (TextUtils.isEmpty(mDeviceId)) {
                        mDeviceId = md5;
                        Log.d("Device MD5: google id " + googleId + " deviceid " + mDeviceId);
                        saveDeviceId(context, mDeviceId);
                    }
                }

            } else {
                // API 23 to 28: MAC, then the phone ID if present, android_id, googleId, serial
                // and nanoTime are concatenated before hashing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    String mac = getWifiMac(context, 10);
                    Log.d("Device MD5 android os version: " + Build.VERSION.SDK_INT);
                    String realMac;
                    if (!TextUtils.isEmpty(GetPhoneIEMI(context))) {
                        realMac = mac + GetPhoneIEMI(context) + getAndroidId(context)+googleId+GetSerial()+String.valueOf(System.nanoTime());
                    } else {
                        realMac = mac + getAndroidId(context)+googleId+GetSerial()+String.valueOf(System.nanoTime());
                    }
                    Log.d("Device MD5 method : GetPhoneIEMI");
                    Log.d("Device mac : " + realMac);
                    mDeviceId = DHSecurityUtils.getMd5(realMac);
                    saveDeviceId(context, mDeviceId);

                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    String mac = getWifiMac(context, 10);
                    Log.d("Device MD5 android os version: " + Build.VERSION.SDK_INT);
                    String realMac;
                    if ("02:00:00:00:00:00".equals(mac) || ("00:00:00:00:00:00".equals(mac))) {
                        realMac = GetSystemValue(context);
                    } else {
                        realMac = mac + GetPhoneIEMI(context);
                        Log.d("Device MD5 method : GetPhoneIEMI");
                    }
                    Log.d("Device MD5 method : GetPhoneIEMI");
                    Log.d("Device mac : " + realMac);
                    mDeviceId = DHSecurityUtils.getMd5(realMac);
                    saveDeviceId(context, mDeviceId);

                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    mDeviceId = DHSecurityUtils.getMd5(getAndroidId(context)+googleId+GetSerial()+String.valueOf(System.nanoTime()));
                    saveDeviceId(context, mDeviceId);
                }

            }

            // Both the fresh and the loaded paths publish the result under "dev_uuid" in
            // CacheManager.
            CacheManager.put("dev_uuid", mDeviceId);
            Log.d("Device MD5: " + mDeviceId);
            return mDeviceId;
        }

        CacheManager.put("dev_uuid", mDeviceId);
        return mDeviceId;
    }

    /**
     * Returns the ConnectivityManager TYPE_* of a connected active network; -1 for a null context,
     * missing service, no connected network or any exception.
     */
    private static int getDeviceNetType(Context context) {
        try {
            if (context == null) return -1;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return -1;
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.isConnected()) { //有网络
                Log.d("Device has active network");
                return activeNetwork.getType();
            }
        } catch (Exception e) {
        }
        return -1;
    }


    /**
     * 获取设备系统语言
     */
    public static String getLanguage() {
        // Uses the JVM default locale, which can differ from the Context configuration that
        // getLanguage(Context) reads.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Resolves the locale the same way getCountry does and returns its language code, for example
     * "zh" for zh_CN.
     */
    @SuppressLint("NewApi")
    public static String getLanguage(Context context) {
        Locale mLocale = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 如果在7.0以下
            mLocale = context.getResources().getConfiguration().locale;// 获取当前的语言环境
        } else {
            // getLocales().get(0) 是获取到的是主语言环境，一般用户安装的第一个语言
            int localIndex = 0;
            mLocale = context.getResources().getConfiguration().getLocales().get(localIndex);// 获取当前的语言环境
        }
        if (mLocale == null) {
            return "";
        }
        return mLocale.getLanguage();
    }

    /**
     * 获取本机第一个非回环的IPv4地址
     *
     * @return 本机ipv4，获取不到时返回空字符串
     */
    public static String getLocalHostIp() {
        String ipaddress = "";
        try {

            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            outer:
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // InetAddressUtils.isIPv4Address checks the dotted text form; the labeled
                    // break ends both loops at the first match, so interface enumeration order
                    // decides the result.
                    if (!ip.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ip
                            .getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        Log.d("got device local ipv4");
                        break outer;
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException is logged through DHException and the method returns "".
            new DHException(e).log();
        }
        Log.d("local ipv4: " + ipaddress);
        return ipaddress;

    }

    /*遍历所有网络接口
    * 获取localInetAddress，即必须为IPV4才能返回
    * */
    private static InetAddress getLocalInetAddress() {
        // Returns the first non-loopback IPv4 address, or null when none exists or enumeration
        // fails; getMacAddress() uses it to pick an interface.
        Enumeration<NetworkInterface> en = null;
        InetAddress ip = null;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    ip = inet.nextElement();
                    // An address counts as IPv4 when its host string contains no ':'.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
                        break;
                    } else {
                        // Reset so that a non-matching last address on one interface is not
                        // mistaken for a match by the check below.
                        ip = null;
                    }
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }


    /**
     * Unlike the two methods above, accepts any family, so the first non-loopback address may be
     * IPv6; returns null when none is found or on SocketException.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*以下是mac地址的不同获取方法*/
    public static String getLocalMacAddressFromBusybox() {
        String result = null;
        result = callCmd("busybox ifconfig",
                "HWaddr");
        // Null means the command output ended without a line containing "HWaddr".
        if (result == null) {
            return "网络异常";
        }

        // 对该行数据进行解析
        // 例如：eth0 Link encap:Ethernet HWaddr 00:16:E8:3E:DF:67
        if (result.length() > 0 && result.contains("HWaddr") == true) {
            // The 6 skips the length of "HWaddr". The spaces around the address are trimmed.
            return result.substring(result.indexOf("HWaddr") + 6).trim();

        }
        // Reached with a non-matching string only when callCmd stopped on an exception and
        // returned the lines read so far, or "" if none were read.
        return result;
    }

    /**
     * @return 获取本地Mac地址.
     */
    public static String getLocalMacAddressFromWifiInfo(Context mContext) {
        // Reads WifiManager directly without the ACCESS_WIFI_STATE check that
        // getAuthorizedWifiMacAddress performs.
        String macAddress = "";
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifi.getConnectionInfo();
        macAddress = winfo.getMacAddress();
        return macAddress;
    }

    @SuppressLint("NewApi")
    public static  String getMacAddress() {
        String macSerial = null;

        try {
            // Finds the interface that owns the address from getLocalInetAddress; a null address
            // or missing hardware address throws, is caught, and the method returns null.
            NetworkInterface ne= NetworkInterface.getByInetAddress(getLocalInetAddress());
            byte[] macBytes = ne.getHardwareAddress();

            StringBuffer res1 = new StringBuffer();
            for (int i = 0; i < macBytes.length; i++) {
                if (i != 0) {
                    res1.append(':');
                }

                //字节转换为整数
                int temp = macBytes[i] & 0xff;
                String str = Integer.toHexString(temp);
                // Pads a single hex digit, so 0x0A becomes "0a" and every octet has two characters
                // before uppercasing.
                if (str.length() == 1) {
                    res1.append("0" + str);
                } else {
                    res1.append(str);
                }
            }
            macSerial = res1.toString().toUpperCase();

        } catch (Exception ex) {

        }

        return macSerial;

    }

    public static String getMacAddress(Context context) {
        // Below API 23 the WifiManager address is tried first, and only when ACCESS_WIFI_STATE is
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String macBySystemInterface = getAuthorizedWifiMacAddress(context);
            if (!TextUtils.isEmpty(macBySystemInterface)) {
                return macBySystemInterface;
            }
        }

        String str = "";
        String macSerial = "";
        try {
            // Takes the first line of the wlan0 address file through cat, trimmed; an error is
            // logged and leaves macSerial as "".
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("----->NetInfoManager", "getMacAddress:" + ex.toString());
        }
        if (macSerial == null || "".equals(macSerial)) {
            try {
                // substring(0, 17) keeps exactly one colon-separated six-octet address (17
                // characters), dropping a trailing newline; shorter content throws and the empty
                // macSerial is returned.
                return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("----->NetInfoManager", "getMacAddress:" + ex.toString());
            }
        }
        return macSerial;
    }

    /**
     * Returns "" without ACCESS_WIFI_STATE or when getConnectionInfo throws.
     */
    private static String getAuthorizedWifiMacAddress(Context context) {
        if (isAccessWifiStateAuthorized(context)) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                return wifiInfo.getMacAddress();
            } catch (Exception ex) {
                Log.e("----->NetInfoManager", "getAuthorizedWifiMacAddress:" + ex.toString());
            }
        }
        return "";
    }

    /**
     * Returns the first interface in enumeration order that has a hardware address, formatted by
     * bytesToString; null when none has one or enumeration failed.
     */
    @SuppressLint("NewApi")
    public static String getMachineHardwareAddress()
    {
        Enumeration<NetworkInterface> interfaces = null;
        try
        {
            interfaces = NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        String hardWareAddress = null;
        NetworkInterface iF = null;
        if(interfaces == null)
        {
            return null;
        }
        while (interfaces.hasMoreElements())
        {
            iF = interfaces.nextElement();
            try
            {
                hardWareAddress = bytesToString(iF.getHardwareAddress());
                if(hardWareAddress != null)
                    break;
            }
            catch (SocketException e)
            {
                e.printStackTrace();
            }
        }
        return hardWareAddress;
    }
    public static String getStringRandom(int length) {
        if (!TextUtils.isEmpty(sessionId) && length == 32) {
            return sessionId;
        }

        String val = "";
        Random random = new Random();
        // Each position is a letter or a digit with even odds, and a letter is uppercase (base 65)
        // or lowercase (base 97) with even odds; base 65 plus 2 gives 'C'.
        for (int i = 0; i < length; i++) {
            String strOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(strOrNum)) {
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                val += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(strOrNum )) {
                val += String.valueOf(random.nextInt(10));
            }
        }

        // Only length 32 is cached; other lengths produce a new string on each call, and zero or
        // negative lengths give "".
        if (length == 32) {
            sessionId = val;
        }

        return val;
    }
    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The integer versionCode as a string; "" when the package lookup fails.
            versionCode = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取Mac地址，结果会被缓存。
     * 6.0以下：通过WifiManager获取；
     * 6.0以上7.0以下：读取/sys/class/net下的地址文件；
     * 7.0以上：依次尝试getMacAddress、getMachineHardwareAddress、busybox ifconfig。
     *
     * @param context
     * @param minute
     * @return Mac地址
     */
    public static String getWifiMac(Context context, int minute) {

        // Queries only while strMac is empty or null; a lookup that returns null leaves it empty,
        // so the next call queries again.
        if (TextUtils.isEmpty(strMac)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Log.e("=====","6.0以上7.0以下");
                // getMacAddress(context) skips its WifiManager step at API 23 and above, so on 23
                // to 24 this reads the sysfs address files.
                strMac = getMacAddress(context);
                return strMac;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                Log.e("=====","6.0以下");
                strMac = getLocalMacAddressFromWifiInfo(context);

                return strMac;
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                //7.0以上
                Log.e("=====","7.0以上");

                // getMacAddress() and getMachineHardwareAddress() each run twice, once to test and
                // once to store, so the cached value comes from the second lookup.
                if (TextUtils.isEmpty(getMacAddress())) {
                    if (TextUtils.isEmpty(getMachineHardwareAddress())) {

                        Log.e("=====","7.0以上3");
                        strMac = getLocalMacAddressFromBusybox();
                        return strMac;
                    } else {
                        Log.e("=====","7.0以上2");

                        strMac = getMachineHardwareAddress();

                        return strMac;
                    }
                } else {

                    Log.e("=====","7.0以上1");

                    strMac = getMacAddress();

                    return strMac;
                }
            } else {

                strMac = "02:00:00:00:00:00";

                return strMac;

            }
        } else {
            //取缓存值
            return strMac;

        }
    }


    /**
     *
     * Check if the device is authorized to access Wifi status
     * @return true if it is authorized, otherwise return false.
     */
    private static boolean isAccessWifiStateAuthorized(Context context)
    {
        // checkCallingOrSelfPermission grants when either the calling process or this app holds
        // ACCESS_WIFI_STATE.
        if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE"))
        {
            // 如果没有权限，则不去判断操作了
            return false;
        }

        Log.e("----->NetInfoManager", "isAccessWifiStateAuthorized:access wifi state is enabled");
        return true;
    }

    /*设备网络连接情况，只能获取终端流量或WIFI的打开情况，经由终端流量的外部网络是否接通，并不清楚*/
    public static boolean isNetConnected(Context context){
        // Any non-negative ConnectivityManager type counts as connected.
        int type = getDeviceNetType(context);
        Log.d("connected network type: "+type);

        if (type != -1)
            return true;

        return false;
    }

    /**
     * 加载设备标识：从SharedPreferences与外部存储中读取，并在两者之间同步。
     *
     * @param context
     */
    protected static void loadDeviceId(Context context) {
        if (!TextUtils.isEmpty(mDeviceId)) {
            return;
        }

        // SharedPreferences key "dh_mobileunique" is the primary store; the external copy is read
        // only with READ_EXTERNAL_STORAGE.
        String sharedDeviceId = DHSPUtils.getInstance(context).getString("dh_mobileunique", "");
        String sdcardDeviceId = "";
        if (DHPermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            sdcardDeviceId = DHFileUtils.getLocalDeviceMd5(context);
        }

        // A SharedPreferences value wins; the external copy is written only when it is empty and
        // WRITE_EXTERNAL_STORAGE is held, so a different existing external value is left as is.
        if (!DHTextUtils.isEmpty(sharedDeviceId))//得到本地
        {
            mDeviceId = sharedDeviceId;
            if (DHTextUtils.isEmpty(sdcardDeviceId) && DHPermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DHFileUtils.setLocalDeviceMd5(context, mDeviceId);
            }
        } else {
            if (!DHTextUtils.isEmpty(sdcardDeviceId)) {
                // When only the external copy exists it is adopted and copied back into
                // SharedPreferences, so both stores hold it afterwards.
                mDeviceId = sdcardDeviceId;
                DHSPUtils.getInstance(context).setString("dh_mobileunique", mDeviceId);
            }
        }

        Log.d("load  deviceid : " + mDeviceId);
    }

    private static String loadFileAsString(String filePath) throws Exception {
        FileReader reader = new FileReader(filePath);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads 4096-character chunks until read returns -1.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }


    /**
     * 保存设备ID标识
     */
    protected static void saveDeviceId(Context context, String deviceId) {
        // SharedPreferences is written on every call; the external copy only up to API 29 and only
        // with WRITE_EXTERNAL_STORAGE.
        DHSPUtils.getInstance(context).setString("dh_mobileunique", deviceId);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && DHPermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DHFileUtils.setLocalDeviceMd5(context, deviceId);
        }

    }


    /**
     * @param wifi 关闭wifi
     */
    private static void tryCloseMAC(WifiManager wifi) {
        // 关Wifi
        wifi.setWifiEnabled(false);
    }

    private static String tryGetMAC(WifiManager wifi) {
        String strMacAddr = null;
        // 取出WifiInfo
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        if (wifiInfo == null) {
            return strMacAddr;
        }
        if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
            // Locale.ENGLISH keeps the uppercase mapping independent of the device locale; null is
            // returned when WifiInfo or its MAC is missing.
            strMacAddr = wifiInfo.getMacAddress().trim().toUpperCase(Locale.ENGLISH);
        }
        return strMacAddr;
    }

    /**
     * @param wifi 打开wifi获取Mac地址
     * @return true表示本方法打开了wifi
     */
    private static boolean tryOpenMAC(WifiManager wifi) {
        boolean wifiOpened = false;
        int wifiState = wifi.getWifiState();
        // Wi-Fi is turned on only when it is neither enabled nor enabling; the returned flag tells
        // the caller whether this call changed the state.
        if (wifiState != WifiManager.WIFI_STATE_ENABLED
                && wifiState != WifiManager.WIFI_STATE_ENABLING) {
            // 先进行打开wifi
            wifi.setWifiEnabled(true);
            wifiOpened = true;
        }
        return wifiOpened;
    }

}
