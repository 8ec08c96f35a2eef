/*
 * Implements PrefsStore over one SharedPreferences file opened in multi-process mode, with every
 * write committed synchronously. The constructor stamps the file with a version under a reserved
 * key and wipes the file first when a different version was stored. clear keeps that stamp and
 * getEntries hides it, so callers only ever see their own keys.
 */
package com.galtenor.assetsonly.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.assetsonly.preferences.store.PrefsEntry;
import com.galtenor.assetsonly.preferences.store.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The store of one module: a preferences file shared across the app's processes, named after the
 * module without "module_" (lebian_module_base is the file lebian_base, which BaseUtil also
 * reads). A store written with another version is cleared when it is opened.
 */
public class ModulePrefs implements PrefsStore {
    private static final String VERSION_KEY = "__prefs_version";
    private final Context context;
    private final String fileName;

    @SuppressWarnings("deprecation")
    public ModulePrefs(Context context, String module, int version) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Every occurrence of "_module_" is replaced, not just the first.
        this.fileName = module.replace("_module_", "_");
        SharedPreferences prefs = prefs();
        // A new file has no stamp, so the default equals version and nothing is cleared; only a
        // stored, different number triggers the wipe.
        if (prefs.getInt(VERSION_KEY, version) != version) {
            prefs.edit().clear().commit();
        }
        // Written on every open, so a new or just-wiped file gets its stamp.
        prefs.edit().putInt(VERSION_KEY, version).commit();
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        // Read afresh on each call, so that a value written by another process is seen.
        return context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    @Override
    public void clear() {
        // The stamp is read before the clear and put back in the same commit, so a cleared store
        // is not wiped again the next time it is opened.
        int version = prefs().getInt(VERSION_KEY, 0);
        prefs().edit().clear().putInt(VERSION_KEY, version).commit();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    @Override
    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    @Override
    public Iterable<PrefsEntry> getEntries() {
        List<PrefsEntry> entries = new ArrayList<PrefsEntry>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (!VERSION_KEY.equals(entry.getKey())) {
                // Values of every type become text through String.valueOf, so the type is lost: an
                // int 5 and a string "5" give the same entry.
                entries.add(new PrefsEntry(entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        return entries;
    }
}
