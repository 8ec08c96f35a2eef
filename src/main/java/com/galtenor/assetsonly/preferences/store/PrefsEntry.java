package com.galtenor.assetsonly.preferences.store;

/**
 * One key of a store with its value as text.
 */
public class PrefsEntry {
    private final String key;
    private final String value;

    /**
     * Immutable; the value is text, so the stored type is not kept.
     */
    public PrefsEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
