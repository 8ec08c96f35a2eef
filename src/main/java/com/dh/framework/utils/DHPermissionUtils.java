/*
 * Checks and requests Android runtime permissions. hasBasicPermission asks checkBasicPermission
 * which phone-state and storage permissions are missing, shows a DHPermissionDialog for them and
 * forwards the dialog's callbacks to the caller's listener. The static isChecking flag is set when
 * that dialog opens and is cleared only in its onGranted callback; while it is set, no second
 * dialog is opened. The remaining methods wrap the platform permission calls on Context, Activity
 * and Fragment, and the self-permission checks report granted below API 23.
 */
package com.dh.framework.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dh.framework.widget.DHPermissionDialog;
import com.dh.logsdk.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DHPermissionUtils
 * @Description: Android 6.0 权限管理 工具
 */
@TargetApi(Build.VERSION_CODES.M)
public abstract class DHPermissionUtils {
    /**
     * Set when the dialog is shown and cleared only in onGranted; while it is true,
     * hasBasicPermission returns true without checking anything.
     */
    private static boolean isChecking = false;

    /**
     * Returns the missing basic permissions, or an empty list below API 23; the context must be an
     * Activity, because it is cast for DHAPPUtils.isChina.
     */
    static ArrayList<String> checkBasicPermission(Context context) {
        ArrayList<String> permissions = new ArrayList<>();
        if (isMNC()) {
            // READ_PHONE_STATE is requested only when DHAPPUtils.isChina is true; both storage
            // permissions are checked regardless of that.
            if (DHAPPUtils.isChina((Activity) context)
                    && !hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (!hasSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!hasSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return permissions;
    }

    /**
     * Returns true when there is nothing to ask: oversea, a check already pending, below API 23,
     * or no permission missing. It returns false after the dialog is set up, and the caller then
     * waits for listener.onGranted.
     */
    public static boolean hasBasicPermission(final Activity context, final DHPermissionDialog.IPermissionListener permissionListener) {
        if (!DHAPPUtils.isOversea(context)) {
            if (!isChecking) {
                if (isMNC()) {
                    ArrayList<String> permissions = checkBasicPermission(context);
                    if (permissions.size() > 0) {
                        isChecking = true;
                        DHPermissionDialog dialog = DHPermissionDialog.newInstance(permissions);
                        dialog.setPermissionListener(new DHPermissionDialog.IPermissionListener() {
                            @Override
                            public void onGranted() {
                                // The flag is cleared before the caller's onGranted runs, so that
                                // callback can call hasBasicPermission again and get a fresh
                                // check.
                                isChecking = false;
                                permissionListener.onGranted();
                            }

                            @Override
                            public void onShow() {
                                if (permissionListener != null) {
                                    permissionListener.onShow();
                                }
                            }
                        });
                        if (context != null) {
                            dialog.showDialog(context.getFragmentManager(), "permission_dialog");
                        }
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Gives true only when the permission is declared in this app's manifest and, on API 23 and
     * above, also granted at runtime; below 23, declaring it is enough. The method first scans the
     * installed packages for its own package name, and if that package is not found or the scan
     * throws, it returns false.
     */
    public static boolean hasPermission(Context context, String checkPermission) {
        PackageInfo pack = null;
        try {
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                if (context.getPackageName().equals(p.packageName)) {
                    pack = p;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(e.toString());
        }
        try {
            boolean result = false;
            if (pack != null) {
                try {
                    PackageManager pm = context.getPackageManager();
                    String pkgName = context.getPackageName();
                    int flags = PackageManager.GET_PERMISSIONS;
                    PackageInfo packageInfo = pm.getPackageInfo(pkgName, flags);
                    String[] permissions = packageInfo.requestedPermissions;
                    if (permissions != null) {
                        for (String permission : permissions) {
                            if (permission.equals(checkPermission)) {
                                result = true;
                                break;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Example: on API 28 with CAMERA declared but not yet granted, result is true, but
            // checkSelfPermission fails and the method returns false.
            int version = Build.VERSION.SDK_INT;
            Log.d((checkPermission + " " + version));
            if (version >= Build.VERSION_CODES.M) {
                if (version >= Build.VERSION_CODES.M && result) {
                    return context.checkSelfPermission(checkPermission) == PackageManager.PERMISSION_GRANTED;
                }
                return false;
            } else if (result) {
                return true;
            }
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return false;
    }

    /**
     * 判断是否有某项权限
     *
     * @param context    上下文
     * @param permission 权限
     * @return true-有权限/低版本 false-无权限
     */
    public static boolean hasSelfPermission(Context context, String permission) {
        // On API 23 and above, a null context counts as not granted.
        return !isMNC() || //SDK 6.0 需要动态获取权限
                (context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasSelfPermission(Context context, String[] permissions) {
        if (isMNC()) {
            boolean hasPermission = true;
            for (String p : permissions) {
                // Stops at the first permission that is not granted; here a null context counts as
                // granted for every entry, and an empty array gives true.
                hasPermission = context == null || context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    break;
                }
            }
            return hasPermission;
        } else {
            return true;
        }
    }

    /**
     * 判断当前Android版本是否>= Android 6.0（MNC, API 23）
     */
    public static boolean isMNC() {
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }

    /**
     * 请求权限
     *
     * @param context     上下文
     * @param permissions 权限
     * @param requestCode 请求码
     */
    public static void requestPermissions(Activity context, String[] permissions, int requestCode) {
        context.requestPermissions(permissions, requestCode);
    }

    /**
     * 请求权限
     *
     * @param fragment    Fragment
     * @param permissions 权限
     * @param requestCode 请求码
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * 是否需要弹出权限说明，否则弹出选择界面
     *
     * @param context    上下文
     * @param permission 权限码
     * @return true-需要弹出 false-弹出选择界面
     */
    public static boolean shouldShowPermissionRational(Activity context, String permission) {
        return context.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 验证权限是否通过
     */
    public static boolean verifyPermission(int grantResult) {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 验证权限是否通过
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array passes the loop and returns true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
