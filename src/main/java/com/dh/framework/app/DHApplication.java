/*
 * Application base class that, as soon as its base context is attached, loads the manifest
 * meta-data through DHFramework, installs MultiDex when the dh_multidex flag is true, and then
 * passes the context to ConfigManager.
 */
package com.dh.framework.app;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dh.framework.DHFramework;
import com.dh.framework.constant.DHConst;
import com.dh.framework.manager.ConfigManager;

public class DHApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Bundle bundle = DHFramework.getInstance().getConf(base).DATA;
        if (bundle.getBoolean("dh_multidex")) {
            MultiDex.install(base);
            Log.i(DHConst.LOG_TAG, "install multidex");
        }
        ConfigManager.initApp(base);
    }
}
