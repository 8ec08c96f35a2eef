/*
 * Uses a ContentProvider, which Android creates during application start before
 * Application.onCreate, to start the SDK early in a process. The nested subclasses add nothing and
 * inherit this behavior. When USE_LEBIAN is on (the default), the full
 * LBSdkHelper.attachBaseContext sequence runs. When it is off, only the main process forwards call
 * code 1 with the application context to the loaded module. The data methods serve nothing.
 */
package com.galtenor.assetsonly;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galtenor.assetsonly.base.SettingsAccessor;
import com.galtenor.assetsonly.log.SystemUtil;

public class LBInitProvider extends ContentProvider{
    public static class PCore extends LBInitProvider {}
    public static class P00 extends LBInitProvider {}
    public static class P01 extends LBInitProvider {}
    public static class P02 extends LBInitProvider {}
    public static class P03 extends LBInitProvider {}
    public static class P04 extends LBInitProvider {}
    public static class P05 extends LBInitProvider {}
    public static class P06 extends LBInitProvider {}
    public static class P07 extends LBInitProvider {}
    public static class P08 extends LBInitProvider {}
    public static class P09 extends LBInitProvider {}

    @Override
    public boolean onCreate() {
        Context context = getContext().getApplicationContext();
        // The casts below need an Application. For any other kind of context the provider starts
        // nothing.
        if (context instanceof Application) {
            if (SettingsAccessor.getBooleanSetting(context, "USE_LEBIAN", true)) {
                LBSdkHelper helper = LBSdkHelper.getInstance(context);
                helper.attachBaseContext((Application) context, ((Application) context).getBaseContext());
            } else if (context.getApplicationInfo().processName
                    .equals(SystemUtil.getProcessName(getContext(), android.os.Process.myPid()))) {
                LBSdkHelper helper = LBSdkHelper.getInstance(context);
                helper.dispatchToMust(1, new Object[]{context});
            }
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
