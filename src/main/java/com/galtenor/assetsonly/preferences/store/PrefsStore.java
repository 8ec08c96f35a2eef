/*
 * Typed get and put for booleans, ints, longs and strings, each getter taking the value to return
 * for a missing key, plus remove, clear and a text view of all entries.
 */
package com.galtenor.assetsonly.preferences.store;

/**
 * A module's key/value store.
 */
public interface PrefsStore {
    void remove(String key);

    void clear();

    boolean getBoolean(String key, boolean defaultValue);

    void putBoolean(String key, boolean value);

    int getInt(String key, int defaultValue);

    void putInt(String key, int value);

    long getLong(String key, long defaultValue);

    void putLong(String key, long value);

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    Iterable<PrefsEntry> getEntries();
}
