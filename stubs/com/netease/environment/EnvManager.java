/*
 * Small working replacement of the word-review SDK (com.netease.environment): initSDK keeps the
 * game's id, key and review address and loads the pattern list; a nickname or a text is reviewed
 * locally by ReplaceAction against a lower-cased copy of itself, normalised first when SdkData
 * says so, as ReplaceAction normalises the text it is given.
 */
package com.netease.environment;

import android.app.Activity;
import android.content.Context;

import com.netease.environment.action.ReplaceAction;
import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;
import com.netease.environment.utils.JsonUtils;
import com.netease.environment.utils.LogUtils;
import com.netease.environment.utils.UnicodeUtils;

public final class EnvManager {
    private static Context context;
    private static String gameId;
    private static String reviewUrl;

    private EnvManager() {
    }

    public static void initSDK(Activity activity, String id, String key, String url) {
        context = activity.getApplicationContext();
        gameId = id;
        reviewUrl = url;
        LogUtils.info("EnvManager", "init " + gameId + " " + reviewUrl + ", "
                + RegexGetter.getReplacePatternMap(context).size() + " patterns");
    }

    public static String reviewNicknameV2(String nickname) {
        return review(nickname);
    }

    public static String reviewWordsV2(String secretId, String text, String extendsInfo) {
        return review(text);
    }

    private static String review(String text) {
        if (context == null || text == null) {
            return JsonUtils.getResultJsonString(100, "param illegal", "-1", "R_1");
        }
        char[] lower = (SdkData.getNormalize() ? UnicodeUtils.normalize(text) : text).toCharArray();
        for (int i = 0; i < lower.length; i++) {
            lower[i] = Character.toLowerCase(lower[i]);
        }
        return ReplaceAction.ReplaceWordsFast(context, text, new String(lower));
    }
}
