/*
 * Reaches the static members of com.galtenor.assetsonly.main.bwbx.BwbxUtil by reflection, so
 * callers compile without that class. Every method resolves the class by name through the loader
 * from BaseUtil.getAppClassLoader, looks up one declared field or method, and reads or invokes it
 * statically. The three field readers fall back to defValue without logging. The method wrappers
 * print the stack trace and return a fixed fallback (false, -1 or null) or nothing. Nothing is
 * cached, so each call repeats the lookup.
 */
package com.galtenor.assetsonly.base;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 公版包相关接口的反射类。
 */
public class BwbxUtilHelper {
    private static final String TAG = "BwbxUtilHelper";

    /**
     * Reads a static field named flagName as a boolean. defValue comes back if the class or field
     * is missing, inaccessible, or not readable as boolean.
     */
    public static boolean getBoolean(Context context, String flagName, boolean defValue) {
        boolean ret = defValue;
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            // Passing false only delays static initialization. Reading a static field initializes
            // the class, so its static initializers run on the first successful read.
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            // getDeclaredField finds only fields declared on BwbxUtil itself, not inherited ones.
            // No setAccessible call is made, so a private field makes the read throw and yields
            // defValue.
            Field field = bwbxUtilClass.getDeclaredField(flagName);
            ret = field.getBoolean(null);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * The value is turned into text with toString, so a numeric or boolean field comes back as its
     * string form. A null value throws inside the try, and defValue is returned.
     */
    public static String getString(Context context, String flagName, String defValue) {
        String ret = defValue;
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Field field = bwbxUtilClass.getDeclaredField(flagName);
            ret = field.get(null).toString();
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Same lookup as getBoolean. getInt also accepts byte, short and char fields by widening,
     * while a long field fails and yields defValue.
     */
    public static int getInt(Context context, String flagName, int defValue) {
        int ret = defValue;
        try {
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Field field = bwbxUtilClass.getDeclaredField(flagName);
            ret = field.getInt(null);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Forwards both arguments to the static init(Context, Application). setAccessible lets a
     * non-public method be invoked.
     */
    public static void init(Context context, Application application) {
        try {
            //init(Context context, Application app)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("init", Context.class, Application.class);
            // Each method wrapper calls setAccessible before invoking, unlike the field readers
            // above.
            method.setAccessible(true);
            method.invoke(null, context, application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the no-argument static userDownload. The context only selects the class loader and
     * is not passed on.
     */
    public static void userDownload(Context context) {
        try {
            //userDownload()
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("userDownload");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the no-argument static userRetry. The context only selects the class loader.
     */
    public static void userRetry(Context context) {
        try {
            //userRetry()
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("userRetry");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the result of the static isSmallPkg, or false if the call fails. The cast unboxes,
     * so a null or non-Boolean result throws inside the try and also ends in false.
     */
    public static boolean isSmallPkg(Context context) {
        boolean isSmallPkg = false;
        try {
            //isSmallPkg()
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("isSmallPkg");
            method.setAccessible(true);
            isSmallPkg = (boolean) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSmallPkg;
    }

    /**
     * action and page are boxed for invoke and unboxed to match the two int parameters looked up
     * by getDeclaredMethod.
     */
    public static void userClick(Context context, int action, int page) {
        try {
            //userClick(int action, int page)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("userClick", int.class, int.class);
            method.setAccessible(true);
            method.invoke(null, action, page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same call shape as userClick, but targets userAction(int, int).
     */
    public static void userAction(Context context, int action, int page) {
        try {
            //userAction(int action, int page)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("userAction", int.class, int.class);
            method.setAccessible(true);
            method.invoke(null, action, page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards b to the static downloadAll(boolean). A method with a Boolean parameter instead
     * would not be found, because the lookup uses boolean.class.
     */
    public static void downloadAll(Context context, boolean b) {
        try {
            //downloadAll(boolean b)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("downloadAll", boolean.class);
            method.setAccessible(true);
            method.invoke(null, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike userDownload, this target receives the Context as its argument.
     */
    public static void showDownloadRemainingRes(Context context) {
        try {
            //showDownloadRemainingRes(Context context)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("showDownloadRemainingRes", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 marks a failed call. The (long) cast needs the target to return a long, so an Integer or
     * null result also throws and leaves -1.
     */
    public static long getTotalSize(Context context, boolean total) {
        long totalSize = -1;
        try {
            //getTotalSize(boolean total)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("getTotalSize", boolean.class);
            method.setAccessible(true);
            totalSize = (long) method.invoke(null, total);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * Same convention as getTotalSize: -1 if the no-argument getCurrentDlSize cannot be called or
     * does not return a long.
     */
    public static long getCurrentDlSize(Context context) {
        long currentDlSize = -1;
        try {
            //getCurrentDlSize()
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("getCurrentDlSize");
            method.setAccessible(true);
            currentDlSize = (long) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentDlSize;
    }

    /**
     * Passes the context to isDownloadFinished and returns false whenever the call or the Boolean
     * unboxing fails.
     */
    public static boolean isDownloadFinished(Context context) {
        boolean finished = false;
        try {
            //isDownloadFinished(Context context)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("isDownloadFinished", Context.class);
            method.setAccessible(true);
            finished = (boolean) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finished;
    }

    @SuppressWarnings("all")
    public static int singleFileDownload(Context context, String resId) {
        int ret = -1;
        try {
            //singleFileDownload(String resId)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("singleFileDownload", String.class);
            method.setAccessible(true);
            ret = (int) method.invoke(null, resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressWarnings("all")
    public static void downloadAllControl(Context context, Boolean downloadAllControl) {
        try {
            //downloadAllControl(Context context, boolean b)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("downloadAllControl", Context.class, boolean.class);
            method.setAccessible(true);
            method.invoke(null, context, downloadAllControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the static downloadFullRes with the given context as its argument.
     */
    public static void downloadFullRes(Context context) {
        try {
            //downloadFullRes(Context context)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("downloadFullRes", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards value to the static setResExtracting(boolean).
     */
    public static void setResExtracting(Context context, boolean value) {
        try {
            //setResExtracting(boolean extracting)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("setResExtracting", boolean.class);
            method.setAccessible(true);
            method.invoke(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The wrapper name differs from its target: it calls getCurrCachePath. It returns null when
     * the call fails or the target returns null, so callers must check for null.
     */
    public static String getResCachePath(Context context) {
        String string = null;
        try {
            //getCurrCachePath()
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("getCurrCachePath");
            method.setAccessible(true);
            string = (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Forwards value to the static setShowProgressImmediately(boolean).
     */
    public static void setShowProgressImmediately(Context context, boolean value) {
        try {
            //setShowProgressImmediately(boolean show)
            ClassLoader loader = BaseUtil.getAppClassLoader(context);
            Class<?> bwbxUtilClass = Class.forName("com.galtenor.assetsonly.main.bwbx.BwbxUtil", false, loader);
            Method method = bwbxUtilClass.getDeclaredMethod("setShowProgressImmediately", boolean.class);
            method.setAccessible(true);
            method.invoke(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
