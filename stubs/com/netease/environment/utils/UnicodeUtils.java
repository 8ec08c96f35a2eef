/*
 * Small working replacement of the word-review SDK (com.netease.environment): Unicode
 * compatibility normalisation (NFKC), so full-width and composed forms read as plain ones.
 */
package com.netease.environment.utils;

import java.text.Normalizer;

public final class UnicodeUtils {
    private UnicodeUtils() {
    }

    public static String normalize(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFKC);
    }
}
