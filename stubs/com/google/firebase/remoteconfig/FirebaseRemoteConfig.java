/*
 * Stand-in for Firebase Remote Config (part of the analytics service stand-in): there is no
 * config server here, so a fetch reads the values that ship in assets/firebase_remote_config.json
 * and activates them.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String CONFIG_ASSET = "firebase_remote_config.json";
    private static FirebaseRemoteConfig instance;

    private final Map<String, FirebaseRemoteConfigValue> active = new LinkedHashMap<String, FirebaseRemoteConfigValue>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
        return Task.forResult(null);
    }

    /** Reads the shipped values and activates them; true when the active values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        // The minimum fetch interval from the settings is never consulted, so each call rereads
        // the asset on the calling thread and returns a completed task, unlike Firebase, which
        // fetches in the background and serves cached values within that interval.
        try (InputStream in = FirebaseApp.getContext().getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            Map<String, FirebaseRemoteConfigValue> fetched = new LinkedHashMap<String, FirebaseRemoteConfigValue>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, new FirebaseRemoteConfigValue(json.get(key).toString()));
            }
            boolean changed = !fetched.keySet().equals(active.keySet()) || !sameValues(fetched);
            active.clear();
            active.putAll(fetched);
            lastFetchMillis = System.currentTimeMillis();
            return Task.forResult(changed);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    private boolean sameValues(Map<String, FirebaseRemoteConfigValue> fetched) {
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : fetched.entrySet()) {
            if (!entry.getValue().asString().equals(active.get(entry.getKey()).asString())) {
                return false;
            }
        }
        return true;
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, FirebaseRemoteConfigValue>(active));
    }

    /**
     * A text line here, whereas Firebase returns a FirebaseRemoteConfigInfo object.
     */
    public synchronized String getInfo() {
        return "lastFetch=" + lastFetchMillis + " minimumFetchInterval=" + settings.getMinimumFetchIntervalInSeconds();
    }

    private synchronized FirebaseRemoteConfigValue value(String key) {
        FirebaseRemoteConfigValue value = active.get(key);
        return value == null ? new FirebaseRemoteConfigValue("") : value;
    }

    public String getString(String key) {
        return value(key).asString();
    }

    public boolean getBoolean(String key) {
        return value(key).asBoolean();
    }

    public long getLong(String key) {
        return value(key).asLong();
    }

    public double getDouble(String key) {
        return value(key).asDouble();
    }
}
