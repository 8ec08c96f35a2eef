/*
 * Stand-in for Firebase Analytics (an analytics service, not rebuilt): events, the user id and
 * user properties are recorded in memory instead of being sent; the app instance id is made
 * once and kept in the app's preferences.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<String> events = new ArrayList<String>();
    private final Map<String, String> userProperties = new LinkedHashMap<String, String>();
    private String userId;

    private FirebaseAnalytics(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Any name is kept; Firebase Analytics rejects invalid event names, such as over 40
        // characters or a reserved prefix.
        events.add(name + " " + (params == null ? "{}" : params.toString()));
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Task.forResult(id);
    }

    /** The events logged so far: name and parameters. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }

    public synchronized String getUserId() {
        return userId;
    }
}
