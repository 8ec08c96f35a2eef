/*
 * Gathers app-wide helpers for an Android app: identifiers read from manifest meta-data and shared
 * preferences, server and log URLs built from stored area and protocol settings, inspection and
 * shutdown of the app's own activities, services and processes, and file work such as MD5 hashing,
 * zip extraction and recursive deletion. Instance methods run through a singleton that keeps the
 * first Context passed to getInstance; everything else is static and takes a Context on each call.
 * The nested PrefsStore wraps one SharedPreferences file with type-dispatched reads and retried
 * commits, and getUrlRoot uses it to read a stored domain override. Several helpers reach into
 * framework internals by reflection and fall back to null, empty or default results when that
 * fails.
 */
package com.galtenor.assetsonly.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.assetsonly.log.Logger;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BaseUtil {
	/**
	 * Context captured by the first getInstance call; every instance method reads manifests,
	 * preferences and settings through it.
	 */
	private Context context;
	/**
	 * Read size in bytes for getFileMd5, 65536.
	 */
	private static int bufferSize = 1024 * 64;

    /**
     * Wraps one named SharedPreferences file with a single editor that is reused for every putPref
     * call on this store.
     */
    public static class PrefsStore
    {
        private SharedPreferences prefs  = null;
        private SharedPreferences.Editor editor = null;
        /**
         * Counts commits within a single putPref call; reset to 0 before putPref returns, so the
         * next call gets its own three tries.
         */
        int commitAttempts = 0;

        public PrefsStore(Context context, String prefsName)
        {
            int mode = Context.MODE_PRIVATE;
            // MODE_MULTI_PROCESS is only added on API 11 and above, so other processes see a fresh
            // file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mode |= Context.MODE_MULTI_PROCESS;
            
            prefs  = context.getSharedPreferences(prefsName, mode);
            editor = prefs.edit();
        }
        

        /**
         * The runtime type of def picks the getter, so the caller must pass a default of the
         * stored type; if the key holds a different type, SharedPreferences throws
         * ClassCastException. A null default reads the key as a String, which getUrlRoot relies on
         * for sDomain. A default of any other type, such as Double, returns null without reading.
         */
        public Object getPref(String key, Object def)
        {
        	if (def instanceof Boolean) {
        		return prefs.getBoolean(key, (Boolean) def);
        	}
        	else if (def instanceof Float) {
        		return prefs.getFloat(key, (Float) def);
        	}
        	else if (def instanceof Integer) {
        		return prefs.getInt(key, (Integer) def);
        	}
        	else if (def instanceof Long) {
        		return prefs.getLong(key, (Long) def);
        	}
        	else if (def instanceof String || def == null) {
        		return prefs.getString(key, (String) def);
        	}

        	return null;
        }

        public boolean putPref(String key, Object value)
        {
        	// commit value
        	if (value instanceof Boolean) {
        		editor.putBoolean(key, (Boolean) value);
        	}
        	else if (value instanceof Float) {
        		editor.putFloat(key, (Float) value);
        	}
        	else if (value instanceof Integer) {
        		editor.putInt(key, (Integer) value);
        	}
        	else if (value instanceof Long) {
        		editor.putLong(key, (Long) value);
        	}
        	else if (value instanceof String) {
        		editor.putString(key, (String) value);
        	}

        	// commit all changes, at most 3 attempts
        	boolean committed;
        	// Trace with commit failing every time: attempt 1 fails and commitAttempts becomes 1,
        	// attempt 2 fails (2), attempt 3 fails and 3 < 3 is false, so the loop ends after
        	// three commits and false is returned; a success at any attempt ends it at once.
        	do {
        		committed = editor.commit();
        	} while (!committed && ++commitAttempts < 3);
        	commitAttempts = 0;
        	return committed;
        }

    }
    
	/**
	 * Single shared instance, created on the first getInstance call and never replaced.
	 */
	private static BaseUtil instance;
	public static final String TAG = "BaseUtil";
	private BaseUtil(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Prefers the application context's loader, so classes resolve the same way whether called
	 * with an activity or another context; falls back to the given context's loader when there is
	 * no application context.
	 */
	public static ClassLoader getAppClassLoader(Context context){
		return
				context.getApplicationContext() == null ? context.getClassLoader() :
						context.getApplicationContext().getClassLoader();
	}
	/**
	 * Synchronized so concurrent first calls create only one instance. The context of every later
	 * call is ignored, so the first caller decides which context all instance methods use.
	 */
	public static synchronized BaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BaseUtil(context);
		}
		return instance;
	}
	public int getMainChannelId() {
		// Reads integer meta-data MainChId. Any failure, such as no meta-data bundle at all,
		// becomes a RuntimeException; a bundle without the key yields Bundle.getInt's default of
		// 0, not 1.
		int mainChId = 1;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo;
			appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			mainChId = metaData.getInt("MainChId");
		} catch (Exception e) {
			throw new RuntimeException("No meta-data MainChId found in manifest");
		}

		return mainChId;
	}
	public String getClientChId() {
		String clientChId = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo;
			appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// ClientChId may be declared as a string or a number in the manifest, so the raw value
			// is read and turned into a string whatever its type.
			Object clientChIdValue = metaData.get("ClientChId");
			clientChId = clientChIdValue == null ? null : String.valueOf(clientChIdValue);
			if (clientChId == null) {
				// -123456 serves only as a marker for an absent key, so the int fallback sets
				// clientChId only when a real value comes back.
				int id = metaData.getInt("ClientChId", -123456);
				if(id != -123456) {
					clientChId = String.valueOf(id);
				}
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, "getClientChId e:"+e);
		}
		// A missing key, a missing bundle or any exception leaves null, which becomes "0"; the
		// result is trimmed, so " 42 " returns "42".
		if (clientChId == null) {
			clientChId = "0";
		}
		
		return clientChId.trim();
  }

	public String getDeviceId() {
		// Returns the persisted random identifier from getFakeImsi, not a hardware identifier.
		return getFakeImsi();
	}

	/**
	 * The device's Android id, or null when it has none.
	 */
	public String getDeviceIdentifier() {
		return android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	public String getHashedDeviceId() {
		// MD5 of the persisted random identifier as 32 uppercase hex characters, stable across
		// calls while the stored FakeIMSI value is kept.
		return md5Uppercase(getFakeImsi());
	}
	/**
	 * 
	 * @param apkFile
	 * @return apk 的版本号，文件不存在时返回 -1
	 */
	public int getApkVersionCode(String apkFile){
		// Delegates with readMetaZip false, so LEBIAN_VERCODE meta-data is consulted before the
		// manifest versionCode.
		return getApkVersionCode(apkFile, false);
	}

	/**
	 *
	 * @param apkFile
	 * @param readMetaZip 为 true 时不读取 LEBIAN_VERCODE 元数据
	 * @return apk 的版本号，文件不存在时返回 -1
	 */
	public int getApkVersionCode(String apkFile, boolean readMetaZip){
		// Delegates with defFirst false, skipping the LEBIAN_VERCODE.MF asset lookup.
		return getApkVersionCode(apkFile, readMetaZip, false);
	}

	/**
	 *
	 * @param apkFile
	 * @param readMetaZip 为 true 时不读取 LEBIAN_VERCODE 元数据
	 * @param defFirst 为 true 时先读取 assets/lebian/LEBIAN_VERCODE.MF
	 * @return apk 的版本号，文件不存在时返回 -1
	 */
	public int getApkVersionCode(String apkFile, boolean readMetaZip, boolean defFirst){
		
		File f = new File(apkFile);
		// A missing file returns -1, distinct from the 0 returned when every source below fails.
		if (!f.exists()) {
			return -1;
		}
		// 0 means not found yet; each later source is tried only while versionCode is still 0 or
		// negative.
		int versionCode = 0;
		if(defFirst) {
			try {
				// When the path is this app's own installed APK, the marker is read through the
				// asset manager; any other path is opened with ZipFile, where the entry may be
				// absent and versionCode then stays 0.
				if (!apkFile.equals(context.getPackageResourcePath())) {
					ZipFile zipFile = new ZipFile(apkFile);
					ZipEntry zipEntry = zipFile.getEntry("assets/lebian/LEBIAN_VERCODE.MF");
					if (zipEntry != null) {
						InputStream in = zipFile.getInputStream(zipEntry);
						BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						String ver = br.readLine();
						// Only the first line is parsed as a decimal int; a non-numeric line
						// throws NumberFormatException, which is swallowed below and leaves
						// versionCode at 0, so the package-manager lookup runs.
						versionCode = Integer.valueOf(ver);
						br.close();
						in.close();
					}
					zipFile.close();
					
				} else {
					InputStream in = context.getAssets().open("lebian/LEBIAN_VERCODE.MF");
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String ver = br.readLine();
					versionCode = Integer.valueOf(ver);
					br.close();
					in.close();
				}
			} catch (IOException | NumberFormatException e) {
			}
		}
		if (versionCode<=0) {
			try {
				PackageManager pm = context.getPackageManager();
				// Parses the archive's manifest; when the file is not a valid package this returns
				// null, the dereference below throws, and the catch returns the current
				// versionCode.
				PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				
				if (!readMetaZip) {
					// Unless readMetaZip is set, integer meta-data LEBIAN_VERCODE takes priority
					// over the real versionCode; a value of 0 or less counts as absent.
					Bundle metaData = pkgInfo.applicationInfo.metaData;
					if(metaData != null) {
						versionCode = metaData.getInt("LEBIAN_VERCODE",0);
					}
				}
				if (versionCode<=0) {
					// Example: meta-data absent and manifest versionCode 57 returns 57.
					versionCode = pkgInfo.versionCode;
				}
			} catch (Exception e) {
			}
		}
		return versionCode;
	}
	
	public int getInternalVersion(){
		// Underscores are only digit separators; the value is the int 240212.
		return 24_02_12;
	}
	
	public int getProductCode() {
		// Returns 109 by default and 211 when the USE_BWBX boolean setting is on.
		int result = 109;
		if (isBwbxEnabled(context)) {
			result = 211;
		}
		return result;
	}
	public String getServerUrl(){
	    String region; //区
	    // Area codes: 1 hk, 2 tw, 3 sg; any other value, including the default 0, maps to cn.
	    int optArea = SettingsAccessor.getIntSetting(context, "SELECTED_AREA", 0);
	    int httpOrHttps = SettingsAccessor.getIntSetting(context, "USE_HTTP_OR_HTTPS", 0);//0 : http, 1 : https
	    if(optArea==1){
	        region = "hk";
	    }else if(optArea==2){
	        region = "tw";
	    }else if(optArea==3){
	        region = "sg";
        }else {
    	    region = "cn";
        }
	    String protocol;
	    if(httpOrHttps!=0){
	        protocol = "https://";
	        // HTTPS hosts carry an extra s on the region prefix: area 2 with HTTPS gives prefix
	        // tws, while the defaults give plain HTTP with prefix cn.
	        region+= "s";
	    }else{
	        protocol = "http://";
	    }
	    return protocol + region + ".service-four.example/getbk.php";
	}

	public String getLogUrl() {
		// A stored lDomain replaces only the domain suffix; the protocol and log host prefix still
		// come from the settings, and the stored value is appended as is, so it must carry its own
		// leading dot and trailing slash.
		String lDomain = PreferencesHelper.getString(context, "lebian_module_base", "lDomain", null);
		int selectedArea = SettingsAccessor.getIntSetting(context, "SELECTED_AREA", 0);
		int httpOrHttps = SettingsAccessor.getIntSetting(context, "USE_HTTP_OR_HTTPS", 0);
		if (lDomain == null || lDomain.length() == 0) {
			if (httpOrHttps != 0) {
				lDomain = ".service-two.example/";
			} else {
				lDomain = ".service-one.example/";
			}
		}
		String proto = httpOrHttps != 0 ? "https://" : "http://";
		String host;
		if (selectedArea == 1) {
			host = "log.dshk";
		} else if (selectedArea == 2) {
			host = "log.dstw";
		} else if (selectedArea == 3) {
			host = "log.dssg";
		} else {
			host = "log.dscn";
		}
		// Example: area 3 with HTTPS and no stored domain gives host prefix log.dssg followed by
		// the HTTPS default suffix.
		return proto + host + lDomain;
	}

	public String getUrlRoot() {
		// Uses the key "r", which becomes part of the host name right after the secId.
		return getUrlRoot("r");
	}

	public String getUrlRoot(String key) {
		String root = null;
		// 设置的域名
		PrefsStore pStore = new PrefsStore(context, "lebian_base");
		// A null default makes getPref read a String; an absent or empty value falls back to the
		// built-in domains below.
		String sDomain = (String) pStore.getPref("sDomain", null);

		String region; // 区
		String proto;  // 协议
		String default_domain; 
		int selectedArea = SettingsAccessor.getIntSetting(context, "SELECTED_AREA", 0);
		int httpOrHttps = SettingsAccessor.getIntSetting(context, "USE_HTTP_OR_HTTPS", 0);//0 : http, 1 : https, 2 : 固定的 ssl 域名
		Log.d(TAG, "getUrlRoot: https="+httpOrHttps);
		if(httpOrHttps!=0){
			proto = "https://";
		}else{
			proto = "http://";
		}
		// 台湾区使用单独的域名
		if (selectedArea == 2) {
			// Area 2 returns here before the mode checks, so mode 2 in this area still lands in
			// this branch and picks sdktwssl; a stored sDomain is appended directly to the
			// protocol, with no secId, key or region.
			if (sDomain == null || sDomain.length() == 0) {
				if (httpOrHttps != 2) {
					default_domain = "sdktw.service-three.example/";
				} else {
					default_domain = "sdktwssl.service-three.example/";
				}
				root = proto + default_domain;
			} else {
				root = proto + sDomain;
			}
			return root;
		}
		// Modes 0 and 1 build the host from secId, key, region and domain; mode 2 uses a fixed SSL
		// host chosen only by whether the area is 0.
		if(httpOrHttps!=2){
			if(sDomain == null || sDomain.length() == 0){
				if(httpOrHttps!=0){
					default_domain = ".service-two.example/";
				}else{
					default_domain = ".service-one.example/";
				}
			} else {
				default_domain = sDomain;
			}

			if(selectedArea==1){
				region = "hk";
			}else if(selectedArea==2){
				region = "tw";
			}else if(selectedArea==3){
				region = "sg";
			}else {
				region = "cn";
			}
			// Example: area 1, mode 1, no sDomain, secId def.d and key r give host prefix def.drhk
			// followed by the HTTPS default domain.
			root = proto + getSecId() + key + region + default_domain;
		}else{
			// Any non-zero area reaching this point (2 returned earlier) uses the sdkovssl host;
			// area 0 uses sdkssl.
			if(selectedArea!=0){
				root = proto + "sdkovssl.service-one.example/";
			}else{
				root = proto + "sdkssl.service-one.example/";
			}
		}
		return root;
	}
	
	public String getSecId(){
		String secId = null;
		try{
			// The stored preference wins; only a missing stored value (null, not empty) leads to
			// the manifest lookup.
			secId = PreferencesHelper.getString(context, "lebian_module_extractinfo", "LEBIAN_SECID", null);
			if(secId==null){
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo appInfo;
				appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;
				
				if(metaData.containsKey("LEBIAN_SECID")){
					// Meta-data may be a number or a string, so it is converted with
					// String.valueOf and trimmed.
					Object secVal = metaData.get("LEBIAN_SECID");
					secId = String.valueOf(secVal);
					secId = secId.trim();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Any exception, a missing key or an empty value falls back to def.d, so getUrlRoot never
		// receives an empty or null secId.
		if(secId==null || secId.length()==0){
			secId = "def.d";
		}
		return secId;
	}

	/**
	 * 读取保存的伪 IMSI，不存在时随机生成并保存
	 */
	public String getFakeImsi(){
		// Generated once and persisted in lebian_device_info under FakeIMSI; later calls return
		// the stored value until that preference is cleared.
		String fakeImsi = PreferencesHelper.getString(context, "lebian_device_info", "FakeIMSI",null);
		if(fakeImsi == null){
			fakeImsi = generateRandomId();
			PreferencesHelper.putString(context, "lebian_device_info", "FakeIMSI", fakeImsi);
		}
		return fakeImsi;
	}
	
	
	public static String generateRandomId() {
		StringBuilder sb = new StringBuilder();
		Random random = new SecureRandom();
		// Each of the 16 characters first picks a class uniformly (digit, uppercase, lowercase)
		// and then a member of it, so a given digit appears with probability 1/30 and a given
		// letter 1/78 per position; SecureRandom supplies the draws.
		for (int i = 0; i < 16; i++) {
			int type = random.nextInt(3);
			if(type == 0){
				sb.append(random.nextInt(10));
			}else if(type == 1){
				char c = (char) (random.nextInt(26) + 'A');
				sb.append(c);
			}else if(type == 2){
				char c = (char) (random.nextInt(26) + 'a');
				sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * 停止本应用中除内部进程外的服务
	 * @param context
	 */
	public static void stopOwnServices(Context context) {
		try {
			// Only services under this app's uid are stopped; those in processes whose name
			// contains :lebian. or ends with :lbcore or :lbmain keep running. At most 3000 running
			// services are examined, and any exception ends the scan quietly.
			int currentUid = android.os.Process.myUid();
			int myPid = android.os.Process.myPid();
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(3000)) {
				if (service.uid == currentUid) {
					if (!service.process.contains(":lebian.") && !service.process.endsWith(":lbcore") && !service.process.endsWith(":lbmain")) { //不是lbcore的子进程
						Intent i = new Intent();
						// The intent names the exact running component, so stopService targets
						// that service only.
						i.setComponent(service.service);
						context.stopService(i);
						Logger.logDebug(TAG, "stop services in pid=" + service.pid + ", pname=" + service.process);
					}
				}
			}
		} catch (Exception e) {
		}
	}


	/**
	 * 关闭当前进程中现存的所有 Activity
	 */
	public static void finishActivitys() {
		// Finishes whatever getAllActivities found; if its reflection lookup fails the list is
		// empty and nothing is finished.
		List<Activity> activityList = getAllActivities();
		for (Activity activity : activityList) {
			Logger.logDebug(TAG,"gactivity:"+activity);
			activity.finish();
		}
	}

	public static Activity getTopActivity(){
    try {
      // Reads ActivityThread's private mActivities map by reflection. The first record that is not
      // paused is returned at once; otherwise the first paused but not stopped one is kept; if all
      // are stopped, or any reflection step fails, null results. First follows the map's iteration
      // order.
      Class activityThread = Class.forName("android.app.ActivityThread");
      Method method = activityThread.getMethod("currentActivityThread");
      Object currentActivityThread = method.invoke(null);//获取currentActivityThread 对象
      Field activitiesField = activityThread.getDeclaredField("mActivities");
      activitiesField.setAccessible(true);
      Map activities = (Map) activitiesField.get(currentActivityThread);//获取 mActivities 对象
      Activity resultActivity = null;
      for (Object activityRecord : activities.values()) {
        Class activityRecordClass = activityRecord.getClass();
        Field pausedField = activityRecordClass.getDeclaredField("paused");
        pausedField.setAccessible(true);
        if (!pausedField.getBoolean(activityRecord)) {
          Field activityField = activityRecordClass.getDeclaredField("activity");
          activityField.setAccessible(true);
          return (Activity) activityField.get(activityRecord);
        } else {
          Field stoppedField = activityRecordClass.getDeclaredField("stopped");
          stoppedField.setAccessible(true);
          if (!stoppedField.getBoolean(activityRecord)) {
            if(null == resultActivity) {
              Field activityField = activityRecordClass.getDeclaredField("activity");
              activityField.setAccessible(true);
              resultActivity = (Activity) activityField.get(activityRecord);
            }
          }
        }
      }
      return resultActivity;

    } catch (Exception e) {
      Logger.logDebug(TAG, "getTopActivity");
      e.printStackTrace();
    }
    return null;
  }

  public static String getTopActivity(Context context) {
    String topActivityClassName=null;
    ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
    // Only the top task is requested; its top activity's class name is returned, or null when the
    // platform reports no tasks.
    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
    if(runningTaskInfos!=null && !runningTaskInfos.isEmpty()) {
      ComponentName topComponent = runningTaskInfos.get(0).topActivity;
      topActivityClassName=topComponent.getClassName();
    }
    return topActivityClassName;
  }

	public static List<Activity> getAllActivities(){
		List<Activity> list = new ArrayList<>();
		try {
			// Collects the activity field of every record in mActivities; a failure part way
			// returns the activities gathered before it, possibly none.
			Class activityThread = Class.forName("android.app.ActivityThread");
			Method method = activityThread.getMethod("currentActivityThread");
			Object currentActivityThread = method.invoke(null);//获取currentActivityThread 对象
			Field activitiesField = activityThread.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(currentActivityThread);//获取 mActivities 对象
			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field activityField = activityRecordClass.getDeclaredField("activity");
				activityField.setAccessible(true);
				Activity activity = (Activity) activityField.get(activityRecord);
				list.add(activity);
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, "getTopActivitys");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 检查前台App是否是自身
	 */
	public static boolean isOwnAppOnTop(Context context) {
		boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the top task's top activity package with this app's package; an empty package
        // name or no task gives false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            String runPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
            Logger.logDebug(TAG, "runPackageName=" + runPackageName);
            if (runPackageName.length() > 0 && runPackageName.equals(context.getPackageName())) {
                result = true;
            }
        }
		return result;
	}

  /**
   * 根据 activityClass 判断是否横屏
   * @param context
   * @return 横屏时返回 true
   */
  public static boolean isLandscape(Context context, String activityClass) {
      // The manifest entry is looked up for activityClass inside this app's package; a missing
      // entry is treated as -1.
      int orientation;
      try {
          ComponentName componentName = new ComponentName(
                  context.getPackageName(), activityClass);
          PackageManager packageManager = context.getPackageManager();
          ActivityInfo activityInfo = packageManager.getActivityInfo(
                  componentName, PackageManager.MATCH_DEFAULT_ONLY);
          orientation = activityInfo.screenOrientation;
      } catch (PackageManager.NameNotFoundException e) {
          Log.d("SwitchView", "isLandscape: err");
          e.printStackTrace();
          orientation = -1;
      }
      Log.d("SwitchView", "orientation : " + orientation);

      // SCREEN_ORIENTATION_UNSPECIFIED also equals -1, so an activity without a declared
      // orientation falls back to the current configuration too. Any other declared value, such as
      // portrait or sensor, returns false without checking the configuration.
      if(orientation != -1){
          //清单文件中的方向优先
          return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                  || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                  || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
      }else {
          //再获取configuration中的方向，作为次辅
          Configuration config = context.getResources().getConfiguration();
          return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
      }
  }

	/**
	 * 检查前台App是否是自身或名单中的应用
	 */
	public static boolean isForeground(Context context) {
		// True when the top task's top activity belongs to this app or to one of three other fixed
		// packages, or has a class name containing GrantPermissionsActivity, so a permission
		// dialog over the app still counts as foreground.
		boolean result = false;
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Below API 21 the top task is checked directly. From API 21 the check runs only once
			// a process of this app's uid has IMPORTANCE_FOREGROUND, then inspects the top task
			// the same way.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
				if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
					ComponentName componentName = runningTaskInfos.get(0).topActivity;
					String runPackageName = componentName.getPackageName();
                                        
					// 判断前台app是否是自身或在名单中
		            if (runPackageName.equals(context.getPackageName()) || runPackageName.equals("com.gionee.gsp") ||
                              runPackageName.equals("com.xiaomi.gamecenter.sdk.service") ||
                              runPackageName.equals("com.huawei.gamebox") || 
		              
                               componentName.getClassName().contains("GrantPermissionsActivity")) {
                        Logger.logDebug(TAG, "is forwardground pkg=" + runPackageName);
		                return true;
		            }
		            Logger.logDebug(TAG, "top=" + componentName.getClassName() + ", pkg=" + runPackageName);
				}
			} else {
				int currentUid = android.os.Process.myUid();
				for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
					if (appProcess.uid != currentUid) {
						continue;
					}
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
						if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
							ComponentName componentName = runningTaskInfos.get(0).topActivity;
							String runPackageName = componentName.getPackageName();
							// 判断前台app是否是自身或在名单中
				            if (runPackageName.equals(context.getPackageName())|| runPackageName.equals("com.gionee.gsp") ||
                                      runPackageName.equals("com.xiaomi.gamecenter.sdk.service") ||
                                      runPackageName.equals("com.huawei.gamebox") ||
                                        componentName.getClassName().contains("GrantPermissionsActivity")) {
                                Logger.logDebug(TAG, "is forwardground pkg=" + runPackageName);
				                return true;
				            }
				            Logger.logDebug(TAG, "top=" + componentName.getClassName() + ", pkg=" + runPackageName);
						}
					}
				}
			}
		} catch (SecurityException e) {
		}
		Logger.logDebug(TAG, "is not forwardground");
		// A SecurityException from either query is swallowed and reaches here, giving false.
		return result;
	}

	/**
	 * 停止服务并杀死本应用中除内部进程外的所有进程
	 * 
	 * @param context
	 */
	public static void killGameProcesses(Context context) {
		try {
			// Services are stopped before processes are killed. Processes of this app's uid named
			// with :lebian., :lbcore or :lbmain are kept. The calling process is not exempt:
			// unless its name matches those patterns, it is killed when the loop reaches it.
			stopOwnServices(context);
			
			int currentUid = android.os.Process.myUid();
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.uid == currentUid) {
					Logger.logDebug(TAG, "alive " + process.processName + ", pid=" + process.pid);
					if (process.processName.contains(":lebian.") || process.processName.endsWith(":lbcore")
							|| process.processName.endsWith(":lbmain")) {
						//有些是内部需要服务进程，这里不杀死
						continue;
					}
					android.os.Process.killProcess(process.pid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Android 8.0 及以上且应用不在前台时，改用 startForegroundService 启动
	 * @param service
	 */
	public static void startService(Intent service, Context context) {
		// The foreground-service path applies only when the device runs API 26 or higher and the
		// app also targets 26 or higher; otherwise plain startService is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
			if (BaseUtil.isForeground(context)) {
				context.startService(service);
			} else {
				// The boolean extra startForground is added before the call, so the started intent
				// carries it.
				service.putExtra("startForground", true);
				try {
					Logger.logDebug(TAG, "startForegroundService: ");
					// Called by reflection; any failure, including an exception thrown by the
					// call, falls back to plain startService.
					Method method = Class.forName("android.content.Context")
							.getDeclaredMethod("startForegroundService",Intent.class);
					method.setAccessible(true);
					method.invoke(context,service);
				} catch (Exception e) {
					Logger.logDebug(TAG, "startForegroundService err");
					e.printStackTrace();
					context.startService(service);
				}
			}
		} else {
			context.startService(service);
		}
	}

	public static void switchToDownloadFullRes(Context context) {
		// Defaults to screen 1, save true and no bundle.
		switchToDownloadFullRes(context, 1);
	}

	public static void switchToDownloadFullRes(Context context, int screen) {
		switchToDownloadFullRes(context, screen, true, null);
	}

	public static void switchToDownloadFullRes(Context context, int screen, Bundle bundle) {
		switchToDownloadFullRes(context, screen, true, bundle);
	}

	public static void switchToDownloadFullRes(Context context, int screen, boolean save) {
		switchToDownloadFullRes(context, screen, save, null);
	}

	/**
	 * 通过反射调用 GameUtil.switchToDownloadFullRes
	 * @param context
	 * @param screen
	 * @param save
	 * @param bundle
	 */
	public static void switchToDownloadFullRes(Context context, int screen, boolean save, Bundle bundle) {
		Logger.logDebug(TAG, "switchToDownloadFullRes enter");
		try {
			ClassLoader classLoader = BaseUtil.getAppClassLoader(context);
			// Loaded by name through the app class loader without initializing it; the target must
			// be a static method taking (Context, int, boolean, Bundle), otherwise the lookup
			// throws and the error is only printed.
			Class<?> aClass = Class.forName("com.galtenor.assetsonly.main.GameUtil", false, classLoader);
			Method method = aClass.getDeclaredMethod("switchToDownloadFullRes",
					Context.class, int.class, boolean.class, Bundle.class);
			method.setAccessible(true);
			method.invoke(null, context, screen, save, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSystemProperty(String s) {
		String str = "";
		try {
			// SystemProperties is a hidden framework class reached by reflection; any failure or a
			// null result yields an empty string, so callers never get null.
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method method = clz.getDeclaredMethod("get", String.class, String.class);
			method.setAccessible(true);
			str = (String) method.invoke(null, s, "");
			if (str == null) {
				str = "";
			}
		} catch (Exception e) {
		}
		return str;
	}

	/* 检查是否有试用标签 */
	public static boolean hasTryFlag(Context context){
		boolean hasTryFlag = false;
		try {
			// Only the existence of the asset tryflag matters; opening it either succeeds or
			// throws IOException, and its content is not read.
			context.getAssets().open("tryflag");
			hasTryFlag = true;
		} catch (IOException e) {
		}
		return hasTryFlag;
	}

	/**
	 * 根据apk存储地址获取apk存储的md5
	 * @param apkPath
	 * @return
	 */
	public static String getFileMd5(String apkPath) {
		MessageDigest digest;
		// Returns null for an empty path, a missing file, or any read or digest error.
		if (TextUtils.isEmpty(apkPath)) {
			return null;
		}
		File apkFile = new File(apkPath);
		if (!apkFile.exists()) {
			return null;
		}
		byte[] buf = new byte[bufferSize];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(apkFile));
			while((len=in.read(buf, 0, bufferSize))!= -1){
				digest.update(buf, 0, len);	
			}
			in.close();
             byte[] digestByte = digest.digest();
             String digestHex;
             StringBuffer fingerStr = new StringBuffer();
             for (int i=0;i<digestByte.length;i++) {
            	 // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
            	 // keeping the zero pad: byte 0x0a gives 266, then "10a", then "0a". The result is
            	 // 32 lowercase hex characters.
            	 digestHex = Integer.toString((0xff&digestByte[i])+0x100,16).substring(1); 
            	 fingerStr.append(digestHex);
				 
			   }
			return fingerStr.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 字节数组转16进制字符串
	 *
	 * @param bytes 需要转换的byte数组
	 * @return  转换后的Hex字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		// Two chars per byte, high nibble first: 0xAB gives v=171, 171>>>4=10 'a', 171&0x0F=11
		// 'b'. Masking with 0xFF maps negative bytes into 0..255.
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for ( int j = 0; j < bytes.length; j++ ) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String( hexChars );
	}

	/**
	 * zip文件解压缩
	 * @throws IOException
	 */
	public static void unzipTo(File zipFile, String targetDir) throws IOException {
		BufferedInputStream bin;
		BufferedOutputStream bout;
		// Makes the base end with a separator so entry names append as child paths.
		String basedir =  targetDir;
		if (!basedir.endsWith(File.separator)) {
			basedir = basedir + File.separator;
		}

		ZipFile zip = new ZipFile(zipFile);
		Enumeration enumeration = zip.entries();
		byte[] buf = new byte[1024];
		int readLen;

		while(enumeration.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) enumeration.nextElement();
			if (entry.isDirectory()) {
				// mulu
				String path = entry.getName();
				// An entry name containing ../ throws IOException and stops extraction; entries
				// already written stay on disk.
				if(!path.contains("../")) {
					String abspath = basedir + path;
					// mkdir creates one level only; deeper file paths get their parents from the
					// mkdirs call below.
					new File(abspath).mkdir();
				} else {
					throw new IOException("entry name contains illegal characters ../");
				}
			} else {
				// 文件

				String entryName = entry.getName();
				if (entryName.contains("../")) {
					throw new IOException("entry name contains illegal characters ../");
				}

				File path = new File(basedir + entryName);
				File parent = path.getParentFile();
				// Parents come from the file entry itself, since an archive may list a file before
				// its directory entry or without one.
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}

				// Each entry is written to name.tmp first, then the existing target is deleted and
				// the temp file renamed onto it, so the target never holds a partly written copy
				// of the entry.
				File tmpFile = new File(basedir + entryName + ".tmp");
				bout = new BufferedOutputStream(new FileOutputStream(tmpFile));
				bin = new BufferedInputStream(zip.getInputStream(entry));


				while((readLen = bin.read(buf, 0, 1024)) != -1) {
					bout.write(buf, 0, readLen);
				}
				bout.flush();
				bout.close();
				bin.close();

				if (entryName.contains("../")) {
					throw new IOException("entry name contains illegal characters ../");
				}

				// 用临时文件覆盖目标文件
				File destFile = new File(basedir + entryName);
				destFile.delete();
				tmpFile.renameTo(destFile);
			}
		}
		zip.close();
	}

	private static void extractBackgroundImage(File zipFile, String version, String extractTo) throws IOException {
		// Copies numbered images res/<version>/lebian_main_background_normal_<i>.jpg for
		// consecutive i into extractTo, stopping at the first missing number after 0; index 0 may
		// be absent without ending the scan.
		int i = 0;
		if (!new File(extractTo).exists()) {
			new File(extractTo).mkdirs();
		}
		ZipFile apkZip  = new ZipFile(zipFile);
		while (true) {
			boolean hasBg = true;
			ZipEntry entry = apkZip.getEntry("res/" + version + "/lebian_main_background_normal_" + i + ".jpg");
			if (null == entry) {
				if (i <= 0) {
					i++;
					continue;
				} else {
					hasBg = false;
				}
			}
			if (hasBg) {
				byte[] buf = new byte[1024];
				int len = 0;
				File file = new File(extractTo + "lebian_main_background_normal_" + i + ".jpg");
				if (file.exists()) {
					file.delete();
				}
				BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(extractTo + "lebian_main_background_normal_" + i + ".jpg"));
				BufferedInputStream bin = new BufferedInputStream(apkZip.getInputStream(entry));

				while((len = bin.read(buf, 0, 1024)) != -1) {
					bout.write(buf, 0, len);
				}
				bout.flush();
				bout.close();
				bin.close();
			} else {
				// An unnumbered image in the same folder is then saved under a numbered name:
				// index 0 if extractTo holds no _0 file, otherwise the index i where the scan
				// stopped. Example: the archive has _1, _2 and the unnumbered one; _1 and _2 are
				// copied, the scan stops at i=3, and with no _0 present the unnumbered image
				// becomes _0.
				entry = apkZip.getEntry("res/" + version + "/lebian_main_background_normal.jpg");
                if (null != entry) {
					byte[] buf = new byte[1024];
					int len = 0;
					File file = new File(extractTo + "lebian_main_background_normal.jpg");
					if (file.exists()) {
						file.delete();
					}
					int j = 0;
					if (new File(extractTo + "lebian_main_background_normal_0.jpg").exists()) {
						j = i;
					} else {
						j = 0;
					}
					BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(extractTo + "lebian_main_background_normal_" + j + ".jpg"));
					BufferedInputStream bin = new BufferedInputStream(apkZip.getInputStream(entry));

					while((len = bin.read(buf, 0, 1024)) != -1) {
						bout.write(buf, 0, len);
					}
					bout.flush();
					bout.close();
					bin.close();
				}
				break;
			}
			i++;
		}
		apkZip.close();
	}

	public static void unzipBackgroundImages(String dmZipFile, String extractTo) {
		// Does nothing when the archive is missing. drawable-nodpi-v4 is tried first;
		// drawable-nodpi is tried when extractTo then holds no unnumbered
		// lebian_main_background_normal.jpg. IOExceptions are logged, not thrown.
		File f = new File(dmZipFile);
		if (f.exists()) {
			// Checks for "/" but appends File.separator; on Android both are "/".
			if (!extractTo.endsWith("/")) {
				extractTo += File.separator;
			}
			try {
				extractBackgroundImage(f, "drawable-nodpi-v4", extractTo);
			} catch (IOException e) {
				Log.e("unzip", e.getMessage());
				e.printStackTrace();
			}
			if(!new File(extractTo + "lebian_main_background_normal.jpg").exists()) {
				try {
					extractBackgroundImage(f, "drawable-nodpi", extractTo);
				} catch (IOException e) {
					Log.e("unzip_v4", e.getMessage());
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 递归删除制定目录下所有文件及目录
	 * @param dir
	 * @return
	 */
	public static boolean deleteRecursively(File dir) {
		// Depth first: children are deleted before the directory itself. The first child that
		// cannot be deleted stops the walk and returns false, leaving the rest. A null listing, as
		// on an I/O error, counts as no children; for a plain file only its own delete result is
		// returned.
		if(dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteRecursively(new File(dir, children[i]));
					if(!success) {
						return false;
					}
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 删除目录下的背景图文件
	 */
	public static void deleteBackgroundFiles(File dir){
		// Deletes direct children whose names contain lebian_main_background_normal, numbered or
		// not; subdirectories are not searched and delete results are ignored. A non-directory is
		// left alone.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					if(children[i].contains("lebian_main_background_normal")){
						new File(dir,children[i]).delete();
					}
				}
			}
		}
	}

	public static String md5Uppercase(String string) {
		byte[] hash;
		try {
			// getBytes uses the platform default charset, so non-ASCII input hashes by that
			// encoding. Any exception, including one from a null string, returns null.
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
			return  bytesToHex(hash).toUpperCase();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static boolean isBwbxEnabled(Context context) {
		// Reads the USE_BWBX setting, false when unset; getProductCode uses it to choose its code.
		return SettingsAccessor.getBooleanSetting(context, "USE_BWBX", false);
	}

}
