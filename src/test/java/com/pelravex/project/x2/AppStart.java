/*
 * Sets up process-level state for Robolectric tests. startProviders is guarded by the Application
 * it last saw; it first clears the asset-update singletons through resetProcessState, then creates
 * the main-process providers in descending initOrder. runStartedServices drains the services
 * started so far. Both helpers load classes by name and propagate any reflection failure, so a
 * renamed class or field makes the test setup throw.
 */
package com.pelravex.project.x2;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Plays Android's part where Robolectric does not: starts the app's content providers of the
 * main process at process start (highest initOrder first), runs the services the app started,
 * and clears the per-process singletons of the asset-update SDK between tests (each Robolectric
 * test is a new process start).
 */
public final class AppStart {
    /**
     * The Application last set up, compared by identity; a different instance means a new test
     * process.
     */
    private static Application started;

    private AppStart() {
    }

    @SuppressWarnings("unchecked")
    public static void startProviders(Application app) throws Exception {
        if (started == app) {
            return;
        }
        started = app;
        // Clearing comes before the providers start, so whatever they store in these fields is
        // kept.
        resetProcessState();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        // Sorting a copy leaves the package info's array untouched. Negating initOrder sorts high
        // to low, so orders 0, 10 and 5 start as 10, 5, 0.
        ProviderInfo[] ordered = providers.clone();
        Arrays.sort(ordered, Comparator.comparingInt((ProviderInfo p) -> -p.initOrder));
        String mainProcess = app.getApplicationInfo().processName;
        for (ProviderInfo info : ordered) {
            // A null process name counts as the main process; providers declared for any other
            // process are skipped.
            if (info.processName == null || info.processName.equals(mainProcess)) {
                Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
                Robolectric.setupContentProvider(cls, info.authority);
            }
        }
    }

    /** Runs each service the app has started so far, as Android would; returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices(Application app) throws Exception {
        int count = 0;
        // Reads the queue until it is empty, so a service started from another service's
        // startCommand during this loop also runs. Explicit intents name their class; implicit
        // ones are resolved and dropped if nothing matches.
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                name = info.serviceInfo.name;
            }
            // Start ids count up from 1, so the first service gets 1 and the last gets the
            // returned count.
            Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, ++count);
        }
        return count;
    }

    /** Clears the static singletons that keep a context of the process. */
    public static void resetProcessState() throws Exception {
        // Each row is a class name followed by one or more of its static field names. Every listed
        // field is set to null, so none of them may be final.
        String[][] statics = {
                {"com.galtenor.assetsonly.base.ModuleManager", "instance", "MUST_CL"},
                {"com.galtenor.assetsonly.base.BaseUtil", "instance"},
                {"com.galtenor.assetsonly.base.DownloadManager", "instance"},
                {"com.galtenor.assetsonly.LBSdkHelper", "instance"},
                {"com.galtenor.assetsonly.base.ServiceLauncher", "instance"},
                {"com.galtenor.assetsonly.main.bwbx.BwbxUtil", "appContext"},
                {"com.galtenor.assetsonly.must.LBSdkHelper", "instance"},
        };
        for (String[] entry : statics) {
            Class<?> cls = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field field = cls.getDeclaredField(entry[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // Matches static fields by the simple type name ModulePrefs rather than by class, and
        // clears every such field whatever it is called.
        for (Field field : Class.forName("com.galtenor.assetsonly.preferences.PreferencesHelper").getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType().getSimpleName().equals("ModulePrefs")) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
