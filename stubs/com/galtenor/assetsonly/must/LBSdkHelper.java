/*
 * Plain stand-in for the asset-update SDK's downloaded "must" module helper, which the module
 * class loader (ModuleManager.MUST_CL) loads once a module is installed. The attach succeeds and
 * callMust code 2 answers the host's PackageInfo; other codes have nothing to do here.
 */
package com.galtenor.assetsonly.must;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.assetsonly.main.bwbx.BwbxUtil;

public class LBSdkHelper {
    private static final String TAG = "LBSdkHelper(must)";
    private static LBSdkHelper instance;
    private String processName;

    private LBSdkHelper() {
    }

    public static synchronized LBSdkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LBSdkHelper();
        }
        return instance;
    }

    public void init(String processName) {
        this.processName = processName;
    }

    public boolean attachBaseContext(Application application, Context base) {
        Log.d(TAG, "attach in " + processName);
        BwbxUtil.init(base, application);
        return true;
    }

    public void onCreate(Application application) {
        Log.d(TAG, "onCreate in " + processName);
    }

    public Object callMust(int code, Object[] args) {
        if (code == 2) {
            Context ctx = (Context) args[0];
            try {
                return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), (Integer) args[1]);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        Log.d(TAG, "callMust " + code);
        return null;
    }
}
