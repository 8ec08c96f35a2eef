/*
 * Bridges the host app to a separately loaded module. ModuleManager loads it into
 * ModuleManager.MUST_CL, and calls then go by reflection to that module's
 * com.galtenor.assetsonly.must.LBSdkHelper. One instance exists per process. attachBaseContext
 * runs once past the optional privacy gate: it creates the module object and calls its init and
 * attachBaseContext. onCreate later forwards Application.onCreate to the same object, and
 * dispatchToMust forwards numbered calls, loading the module itself if it is not loaded yet.
 */
package com.galtenor.assetsonly;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.os.Build;

import com.galtenor.assetsonly.reflect.android.app.ActivityThreadHook;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.base.SettingsAccessor;
import com.galtenor.assetsonly.log.Logger;
import com.galtenor.assetsonly.log.SystemUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class LBSdkHelper {
    private static final String TAG = LBSdkHelper.class.getSimpleName();
    private final Context appContext;
    /**
     * Module-side helper object. attachBaseContext creates it with the base context; if it is
     * still null, dispatchToMust creates it with the application context.
     */
    private Object mustInstance;
    private String processName;
    /**
     * Set only after the privacy gate passes, so a call blocked by the gate can be repeated later,
     * as LebianSdk.setPrivacyChecked does.
     */
    private boolean attached = false;
    /**
     * Returned by repeat calls to attachBaseContext and by onCreate. It stays false if loading or
     * the module call fails.
     */
    private boolean attachResult = false;

    // rewrites the package name of the bound gameplugin proxy providers
    protected static void hideGamePluginProviders() {
        // Walks the provider list the ActivityThread received at bind time, read by reflection,
        // and rewrites the package of each entry whose class name starts with this prefix. It does
        // nothing if a step yields null or the list is not a List.
        final String group = "com.galtenor.kxqp.platform.proxy.gameplugin";
        Object activityThread = ActivityThreadHook.getActivityThread();
        if (activityThread != null) {
            Object appBindData = ActivityThreadHook.boundApplication.get(activityThread);
            if (appBindData != null) {
                Object providers = ActivityThreadHook.AppBindDataHook.providers.get(appBindData);
                if (providers instanceof List) {
                    for (ProviderInfo pi : (List<ProviderInfo>) providers) {
                        if (pi.name.startsWith(group)) {
                            hideProviderPackage(pi);
                        }
                    }
                }
            }
        }
    }

    private static void hideProviderPackage(ProviderInfo pi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android R onward the entry first gets its own copy of ApplicationInfo, so the
            // rewrite touches only this provider and not an object other entries may share. Below
            // R the existing object is changed in place.
            pi.applicationInfo = new ApplicationInfo(pi.applicationInfo);
        }
        pi.applicationInfo.packageName = "com.lbsdk.removed.x.y.z";
    }

    /**
     * The first caller's context is kept for the life of the process; contexts passed in later
     * calls are ignored.
     */
    public static LBSdkHelper getInstance(Context context) {
        synchronized (LBSdkHelper.class) {
            if (instance == null) {
                instance = new LBSdkHelper(context);
            }
        }
        return instance;
    }

    private static LBSdkHelper instance;

    private LBSdkHelper(Context context) {
        this.appContext = context;
    }

    /**
     * Forwards code and args to the module's callMust and returns its result, or null if loading
     * or reflection throws. If the module class loader does not exist yet, the main process runs
     * init before load, while other processes only load. For example, LBInitProvider sends 1 with
     * the application context, and LebianSdk.getHostPackageInfo sends 2 with the context and 0.
     */
    protected Object dispatchToMust(int code, Object[] args) {
        if (processName == null) {
            processName = SystemUtil.getProcessName(appContext, android.os.Process.myPid());
        }

        Object result = null;
        try {
            if (ModuleManager.MUST_CL == null) {
                ModuleManager manager = ModuleManager.getInstance(appContext);
                if (processName != null && processName.equals(appContext.getApplicationInfo().processName)) {
                    manager.init();
                }
                manager.load(processName);
            }
            Class<?> must = Class.forName("com.galtenor.assetsonly.must.LBSdkHelper", false, ModuleManager.MUST_CL);
            if (mustInstance == null) {
                Method getInstanceMethod = must.getDeclaredMethod("getInstance", Context.class);
                getInstanceMethod.setAccessible(true);
                mustInstance = getInstanceMethod.invoke(null, appContext);
            }
            Method callMustMethod = must.getDeclaredMethod("callMust", Integer.TYPE, Object[].class);
            callMustMethod.setAccessible(true);
            result = callMustMethod.invoke(mustInstance, code, args);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized boolean attachBaseContext(Application application, Context base) {
        if (attached) return attachResult;

        boolean checked = false;
        // With this setting on (default off), the module starts only after consent is recorded,
        // either in shared preferences or by the lebian_privacy file that
        // LebianSdk.setPrivacyChecked creates.
        boolean enableCheckPrivacy = SettingsAccessor.getBooleanSetting(base, "START_CHECK_PRIVACY_PERMISSION", false);
        if (enableCheckPrivacy) {
            // Multi-process mode, where available, lets a flag written in one process be read by
            // the others.
            SharedPreferences sp = base.getSharedPreferences("lebian_privacy", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            checked = sp.getBoolean("isCheck", false);
            checked |= new File(base.getApplicationInfo().dataDir + "/lebian_privacy").exists();
            if (!checked) {
                // Without consent the gameplugin proxy providers are hidden and true is returned,
                // without marking the helper attached.
                hideGamePluginProviders();
                return true;
            } else {
                sp.edit().putBoolean("isCheck", true).commit();
            }
        }

        // Marked before loading, so a failed load is not retried; later calls return the stored
        // result.
        attached = true;
        if (processName == null) {
            processName = SystemUtil.getProcessName(appContext, android.os.Process.myPid());
        }

        Logger.logDebug(TAG, "runningOnVm %s, procName %s privacy:%s", SystemUtil.isPluginEnvironment(), processName, checked);

        ModuleManager manager = ModuleManager.getInstance(appContext);
        if (processName != null) {
            if (!processName.equals(appContext.getApplicationInfo().processName)) {
                // The base process stops here with attachResult still false. Other secondary
                // processes skip init and startBase and only load.
                if (processName.endsWith(":lebian.base")) {
                    return attachResult;
                }
            } else {
                manager.init();
                manager.startBase();
            }
        }
        manager.load(processName);

        try {
            Class<?> must = Class.forName("com.galtenor.assetsonly.must.LBSdkHelper", false, ModuleManager.MUST_CL);
            Method getInstanceMethod = must.getDeclaredMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);
            mustInstance = getInstanceMethod.invoke(null, base);
            Method initMethod = must.getDeclaredMethod("init", String.class);
            initMethod.setAccessible(true);
            initMethod.invoke(mustInstance, processName);
            Method attachMethod = must.getDeclaredMethod("attachBaseContext", Application.class, Context.class);
            attachMethod.setAccessible(true);
            // If the module method returns null, unboxing throws, the catch below runs and
            // attachResult stays false.
            attachResult = (boolean) attachMethod.invoke(mustInstance, application, base);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logDebug(TAG, "attachBaseContext() end, exec %s", attachResult);
        return attachResult;
    }

    public boolean onCreate(Application application) {
        // Skipped in the base process and when the process name is unknown. If attach never
        // created mustInstance, the reflective call throws and the error is only printed.
        if (processName != null && !processName.endsWith(":lebian.base")) {
            try {
                Class<?> must = Class.forName("com.galtenor.assetsonly.must.LBSdkHelper", false, ModuleManager.MUST_CL);
                Method onCreateMethod = must.getDeclaredMethod("onCreate", Application.class);
                onCreateMethod.setAccessible(true);
                onCreateMethod.invoke(mustInstance, application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attachResult;
    }

}
