/*
 * Stand-in for Firebase's app holder (part of the analytics service stand-in): keeps the
 * application context, set at process start by FirebaseInitProvider.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static Context appContext;

    private FirebaseApp() {
    }

    public static void initializeApp(Context context) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return appContext;
    }
}
