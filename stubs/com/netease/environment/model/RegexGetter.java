/*
 * Small working replacement of the word-review SDK (com.netease.environment): the review patterns,
 * read once from the pattern list that ships in assets/env_review_patterns.json (key to regular
 * expression, matched without case); never null.
 */
package com.netease.environment.model;

import android.content.Context;

import com.netease.environment.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class RegexGetter {
    public static final String PATTERN_ASSET = "env_review_patterns.json";
    private static Map<String, Pattern> patterns;

    private RegexGetter() {
    }

    public static synchronized Map<String, Pattern> getReplacePatternMap(Context context) {
        if (patterns != null) {
            return patterns;
        }
        Map<String, Pattern> loaded = new LinkedHashMap<String, Pattern>();
        try (InputStream in = context.getAssets().open(PATTERN_ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                loaded.put(key, Pattern.compile(json.getString(key), Pattern.CASE_INSENSITIVE));
            }
            patterns = loaded;
        } catch (Exception e) {
            LogUtils.error("RegexGetter", "pattern list not read: " + e);
        }
        return loaded;
    }
}
