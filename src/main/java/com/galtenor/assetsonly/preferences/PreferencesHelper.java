/*
 * Gives the rest of the program keyed access to persisted settings split into named modules, each
 * backed by its own ModulePrefs store. Every public accessor takes a Context, a module name and a
 * key, resolves the module's store through getPrefs, and forwards one read or write to it. Stores
 * are created on first use with double-checked locking, then kept in static volatile fields, one
 * field per module name, and never dropped by this class. Only the module names declared here
 * resolve to a store; getPrefs returns null for any other name, and the accessors call straight
 * into that result.
 */
package com.galtenor.assetsonly.preferences;

import android.content.Context;

import com.galtenor.assetsonly.log.Logger;
import com.galtenor.assetsonly.preferences.store.PrefsEntry;
import com.galtenor.assetsonly.preferences.store.PrefsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：与“偏好设置”模块绑定，便于模块的管理
 * 每个模块对应一个延迟创建的单例存储
 */

public class PreferencesHelper {

    /**
     * Log tag passed to Logger when getPrefs is asked for a module name it has no case for.
     */
    public static final String TAG = "PreferencesHelper";

    //module apis
    public static final String MODULE_BASE = "lebian_module_base";
    /**
     * Module names are matched in getPrefs by string content, since a switch on String compares
     * with equals, so an equal string built elsewhere works as well as these constants. Each name
     * is also handed to the ModulePrefs constructor together with VERSION.
     */
    public static final String MODULE_DLOADINFO = "lebian_module_dloadinfo";
    public static final String MODULE_EXTRACTINFO = "lebian_module_extractinfo";
    public static final String MODULE_OVERLAYINFO = "lebian_module_overlayinfo";
    public static final String MODULE_QUERYINFO = "lebian_module_queryinfo";
    public static final String MODULE_UPDATEINFO = "lebian_module_updateinfo";
    public static final String MODULE_GAMEINFO = "lebian_module_gameinfo";
    public static final String MODULE_BWBXINFO = "lebian_module_bwbxinfo";
    public static final String MODULE_MD5INFO = "lebian_module_md5info";
    public static final String MODULE_HU = "lebian_module_hu";
    public static final String MODULE_PROMPT = "lebian_module_prompt";
    public static final String MODULE_DLOADERROR = "lebian_module_dloaderror";
    public static final String MODULE_DOMAIN = "lebian_module_domain";
    public static final String MODULE_CRASH = "lebian_module_crash";
    public static final String MODULE_USERINFO = "lebian_module_userinfo";
    public static final String MODULE_ABTEST = "lebian_module_abtest";

    //下载模块配置存储
    public static final String MODULE_DLOADCOM_MULTI_THREAD1 = "lebian_module_dloadcom_multi_thread1";
    /**
     * The three multi-thread and two single-thread download names each get a separate store and
     * field, so their keys never mix even when the key strings are identical.
     */
    public static final String MODULE_DLOADCOM_MULTI_THREAD2 = "lebian_module_dloadcom_multi_thread2";
    public static final String MODULE_DLOADCOM_MULTI_THREAD3 = "lebian_module_dloadcom_multi_thread3";
    public static final String MODULE_DLOADCOM_SINGLE_THREAD1 = "lebian_module_dloadcom_single_thread1";
    public static final String MODULE_DLOADCOM_SINGLE_THREAD2 = "lebian_module_dloadcom_single_thread2";

    /**
     * A name and its case go together: a constant declared here without a matching case in
     * getPrefs falls into the default branch and gets no store.
     */
    public static final String MODULE_BWBXDLOADER_MULTI_THREAD = "lebian_module_bwbxdloader_multi_thread";
    //Device Info
    public static final String MODULE_DEVICE_INFO = "lebian_device_info";

    /**
     * One cache slot per module, null until the first getPrefs call for that module's name and
     * never set back to null in this class. volatile lets a thread that reads a non-null value
     * outside the lock also see the store the constructor fully built.
     */
    private static volatile ModulePrefs mPrefsBase;
    private static volatile ModulePrefs mPrefsDloadInfo;
    private static volatile ModulePrefs mPrefsExtractInfo;
    private static volatile ModulePrefs mPrefsOverlayInfo;
    private static volatile ModulePrefs mPrefsQueryInfo;
    private static volatile ModulePrefs mPrefsUpdateInfo;
    private static volatile ModulePrefs mPrefsGameInfo;
    private static volatile ModulePrefs mPrefsBWBXInfo;
    private static volatile ModulePrefs mPrefsMd5Info;
    private static volatile ModulePrefs mPrefsHU;
    private static volatile ModulePrefs mPrefsPrompt;
    private static volatile ModulePrefs mPrefsDloadError;
    private static volatile ModulePrefs mPrefsDomain;
    private static volatile ModulePrefs mPrefsCrash;
    private static volatile ModulePrefs mPrefsUserInfo;
    private static volatile ModulePrefs mPrefsDLCOMMultiThread1;
    private static volatile ModulePrefs mPrefsDLCOMMultiThread2;
    private static volatile ModulePrefs mPrefsDLCOMMultiThread3;
    private static volatile ModulePrefs mPrefsDLCOMSingleThread1;
    private static volatile ModulePrefs mPrefsDLCOMSingleThread2;
    private static volatile ModulePrefs mPrefsBWBXDLMultiThread;
    private static volatile ModulePrefs mPrefsABTest;
    private static volatile ModulePrefs mPrefsDeviceInfo;

    /**
     * Passed unchanged as the version argument to every ModulePrefs created here, so all modules
     * share the same value.
     */
    private static final int VERSION = 1;

    /**
     * Private and empty so the class is never instantiated; all state and behaviour are static.
     */
    private PreferencesHelper() {

    }

    //移除某模块某项
    public static void remove(Context context, String module, String key) {
        // The store is resolved before the null check, so a call with a null key still creates the
        // module's store on first use while changing nothing in it.
        PrefsStore prefsStore = getPrefs(context, module);
        // A null key is skipped rather than handed to the store.
        if (key != null) {
            prefsStore.remove(key);
        }
    }

    /**
     * Returns defaultValue through the store when the key is absent. This and the other typed
     * getters and setters each make exactly one call on the resolved store, so the module name
     * rules in getPrefs apply to all of them.
     */
    public static boolean getBoolean(Context context, String module, String key, boolean defaultValue) {
        return getPrefs(context, module).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String module, String key, boolean value) {
        getPrefs(context, module).putBoolean(key, value);
    }

    public static int getInt(Context context, String module, String key, int defaultValue) {
        return getPrefs(context, module).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String module, String key, int value) {
        getPrefs(context, module).putInt(key, value);
    }

    public static long getLong(Context context, String module, String key, long defaultValue) {
        return getPrefs(context, module).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String module, String key, long value) {
        getPrefs(context, module).putLong(key, value);
    }

    /**
     * Same pattern as the other getters; defValue is what the store gives back when the key has no
     * value.
     */
    public static String getString(Context context, String module, String key, String defValue) {
        return getPrefs(context, module).getString(key, defValue);
    }

    public static void putString(Context context, String module, String key, String value) {
        getPrefs(context, module).putString(key, value);
    }

    /**
     * get all entries of a module
     */
    public static Map<String, String> getAll(Context context, String module) {
        // A fresh map is built on each call, so changes the caller makes to it are not written
        // back to the store.
        Map<String, String> all = new HashMap<>();
        for (PrefsEntry entry : getPrefs(context, module).getEntries()) {
            // If the store yields two entries with the same key, the later one overwrites the
            // earlier in this map.
            all.put(entry.getKey(), entry.getValue());
        }
        // Empty when the module's store has no entries.
        return all;
    }

    /**
     * Empties only the named module's store; the cached instance stays in its field and is reused
     * by later calls.
     */
    public static void clear(Context context, String module) {
        getPrefs(context, module).clear();
    }

    /**
     * Maps a module name to its cached store, building it on the first request. The store is built
     * with the context from the first call for that module; contexts passed on later calls are not
     * handed to it. A null module makes the String switch throw NullPointerException before any
     * case runs.
     */
    private static ModulePrefs getPrefs(Context context, String module) {
        ModulePrefs prefs = null;
        // Each case below repeats the same steps for its own field; only the field differs.
        switch (module) {
            case MODULE_BASE:
                // Fast path: once the field is set, later calls return it without taking the lock.
                if (mPrefsBase == null) {
                    // A single class-wide lock guards creation for every module, so first-time
                    // creation of two different modules is serialized, while lookups of already
                    // created stores never block.
                    synchronized (PreferencesHelper.class) {
                        // Checked again under the lock because another thread may have created the
                        // store between the first check and acquiring the lock; without it two
                        // instances could be built and the second would replace the first in the
                        // field.
                        if (mPrefsBase == null) {
                            mPrefsBase = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                // Read after the block so a thread that found the field already set under the lock
                // still returns the instance the other thread stored.
                prefs = mPrefsBase;
                break;
            case MODULE_DLOADINFO:
                if (mPrefsDloadInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDloadInfo == null) {
                            mPrefsDloadInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDloadInfo;
                break;
            case MODULE_EXTRACTINFO:
                if (mPrefsExtractInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsExtractInfo == null) {
                            mPrefsExtractInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsExtractInfo;
                break;
            case MODULE_OVERLAYINFO:
                if (mPrefsOverlayInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsOverlayInfo == null) {
                            mPrefsOverlayInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsOverlayInfo;
                break;
            case MODULE_QUERYINFO:
                if (mPrefsQueryInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsQueryInfo == null) {
                            mPrefsQueryInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsQueryInfo;
                break;
            case MODULE_UPDATEINFO:
                if (mPrefsUpdateInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsUpdateInfo == null) {
                            mPrefsUpdateInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsUpdateInfo;
                break;
            case MODULE_GAMEINFO:
                if (mPrefsGameInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsGameInfo == null) {
                            mPrefsGameInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsGameInfo;
                break;
            case MODULE_BWBXINFO:
                if (mPrefsBWBXInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsBWBXInfo == null) {
                            mPrefsBWBXInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsBWBXInfo;
                break;
            case MODULE_MD5INFO:
                if (mPrefsMd5Info == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsMd5Info == null) {
                            mPrefsMd5Info = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsMd5Info;
                break;
            case MODULE_HU:
                if (mPrefsHU == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsHU == null) {
                            mPrefsHU = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsHU;
                break;
            case MODULE_PROMPT:
                if (mPrefsPrompt == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsPrompt == null) {
                            mPrefsPrompt = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsPrompt;
                break;
            case MODULE_DLOADERROR:
                if (mPrefsDloadError == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDloadError == null) {
                            mPrefsDloadError = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDloadError;
                break;
            case MODULE_DOMAIN:
                if (mPrefsDomain == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDomain == null) {
                            mPrefsDomain = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDomain;
                break;
            case MODULE_CRASH:
                if (mPrefsCrash == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsCrash == null) {
                            mPrefsCrash = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsCrash;
                break;
            case MODULE_USERINFO:
                if (mPrefsUserInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsUserInfo == null) {
                            mPrefsUserInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsUserInfo;
                break;
            case MODULE_DLOADCOM_MULTI_THREAD1:
                if (mPrefsDLCOMMultiThread1 == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDLCOMMultiThread1 == null) {
                            mPrefsDLCOMMultiThread1 = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDLCOMMultiThread1;
                break;
            case MODULE_DLOADCOM_MULTI_THREAD2:
                if (mPrefsDLCOMMultiThread2 == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDLCOMMultiThread2 == null) {
                            mPrefsDLCOMMultiThread2 = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDLCOMMultiThread2;
                break;
            case MODULE_DLOADCOM_MULTI_THREAD3:
                if (mPrefsDLCOMMultiThread3 == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDLCOMMultiThread3 == null) {
                            mPrefsDLCOMMultiThread3 = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDLCOMMultiThread3;
                break;
            case MODULE_DLOADCOM_SINGLE_THREAD1:
                if (mPrefsDLCOMSingleThread1 == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDLCOMSingleThread1 == null) {
                            mPrefsDLCOMSingleThread1 = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDLCOMSingleThread1;
                break;
            case MODULE_DLOADCOM_SINGLE_THREAD2:
                if (mPrefsDLCOMSingleThread2 == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDLCOMSingleThread2 == null) {
                            mPrefsDLCOMSingleThread2 = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDLCOMSingleThread2;
                break;
            case MODULE_BWBXDLOADER_MULTI_THREAD:
                if (mPrefsBWBXDLMultiThread == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsBWBXDLMultiThread == null) {
                            mPrefsBWBXDLMultiThread = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsBWBXDLMultiThread;
                break;
            case MODULE_ABTEST:
                if (mPrefsABTest == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsABTest == null) {
                            mPrefsABTest = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsABTest;
                break;
            // This name does not share the prefix of the other module names, but it is matched
            // exactly like them.
            case MODULE_DEVICE_INFO:
                if (mPrefsDeviceInfo == null) {
                    synchronized (PreferencesHelper.class) {
                        if (mPrefsDeviceInfo == null) {
                            mPrefsDeviceInfo = new ModulePrefs(context, module, VERSION);
                        }
                    }
                }
                prefs = mPrefsDeviceInfo;
                break;
            // Reached for any non-null name without a case; prefs stays null.
            default:
                // Only logs: no store is created and nothing is cached for the unknown name, so
                // every later call with it logs again.
                Logger.logError(TAG, "Module not found, please add your custom module");
                break;
        }
        // Null on the default path; every public method calls into this result directly, so
        // callers must pass one of the module names listed in the cases above.
        return prefs;
    }

}
