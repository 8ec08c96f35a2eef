package com.pelravex.project.x2;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Starts the app's content providers the way Android does at process start (Robolectric only
 * creates the Application): each provider of the manifest, highest initOrder first.
 */
public final class AppStart {
    private static Application started;

    private AppStart() {
    }

    @SuppressWarnings("unchecked")
    public static void startProviders(Application app) throws Exception {
        if (started == app) {
            return;
        }
        started = app;
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        ProviderInfo[] ordered = providers.clone();
        Arrays.sort(ordered, Comparator.comparingInt((ProviderInfo p) -> -p.initOrder));
        for (ProviderInfo info : ordered) {
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
            Robolectric.setupContentProvider(cls, info.authority);
        }
    }
}
