/*
 * Masks sensitive words in a string using the regex patterns from RegexGetter and returns the
 * outcome as a JSON string built by JsonUtils. Matching runs on replaceSrc, which must be the same
 * length as src, while output characters are copied from src, so a position in one maps to the
 * same position in the other. Thread.interrupted() is checked before and during matching so a
 * caller can cut the work short, and each exit reports a code from R_1 to R_6.
 */
package com.netease.environment.action;

import android.content.Context;

import com.netease.environment.config.LogConfig;
import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;
import com.netease.environment.utils.JsonUtils;
import com.netease.environment.utils.LogUtils;
import com.netease.environment.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceAction {

    private static final String TAG = ReplaceAction.class.getSimpleName();

    /**
     * 执行快速模式的敏感词替换
     */
    public static String ReplaceWordsFast(Context context, String src, String replaceSrc) {
        String tmpResult;

        // Normalization runs before the length check, so if it changes src's length the call fails
        // with R_1.
        if (SdkData.getNormalize()) {
            src = UnicodeUtils.normalize(src);
        }

        // Equal lengths are required because posArr is indexed by replaceSrc positions and the
        // output loop reads src at those same indexes.
        if (src.length() != replaceSrc.length()) {
            LogUtils.info(TAG, "source length:" + src.length() + " format length:" + replaceSrc.length());
            return JsonUtils.getResultJsonString(100, "param illegal","-1","R_1");
        }
        try {
            LogUtils.info(TAG, "replace words fast mode");
            // Thread.interrupted() clears the flag as it reads it; an interrupt yields a time-out
            // result rather than an exception.
            if (Thread.interrupted()) {
                return JsonUtils.getResultJsonString(100, "time out","-1","R_6");
            }
            Map<String, Pattern> replacePatternMap = RegexGetter.getReplacePatternMap(context);
            Matcher matcher;
            boolean replaceSrcFlag = false;
            //标记每个下标是否属于敏感词
            int[] posArr = new int[replaceSrc.length()];

            //新建字符串集合，用于缓存命中的敏感词
            List<String> replaceSrcList = new ArrayList<String>();

            // Matches from different patterns may overlap; they just set the same positions to 1
            // again.
            for (Map.Entry<String, Pattern> entry : replacePatternMap.entrySet()) {
                String key = entry.getKey();
                matcher = entry.getValue().matcher(replaceSrc);
                while (matcher.find()) {
                    replaceSrcFlag = true;
                    int start = matcher.start();
                    int end = matcher.end();

                    String match = matcher.group();
                    LogUtils.info(TAG, "the regex " + key + " matches " + match + " at " + start + " to " + end);
                    // The bounds check guards the posArr writes; an empty match (end == start)
                    // marks nothing but still counts as a hit for this key.
                    if (start >= 0 && end > start && replaceSrc.length() >= end) {
                        for (int i = start; i < end; i++) {
                            posArr[i] = 1;
                        }
                    }
                    if (Thread.interrupted()) {
                        return JsonUtils.getResultJsonString(100, "time out","-1","R_2");
                    }
                }
                // The pattern key, not the matched text, is recorded, once per pattern however
                // many matches it had.
                if (replaceSrcFlag) {
                    replaceSrcList.add(key);
                }
                replaceSrcFlag = false;
            }
            StringBuilder replaceResult = new StringBuilder();
            int len = replaceSrc.length();

            boolean preFlag = false;
            
            // Each run of adjacent marked positions becomes one copy of the replacement text, so
            // matches that touch merge; e.g. src "abXYc" with positions 2 and 3 marked gives "ab"
            // + replacement + "c".
            for (int i = 0; i < len; i++) {
                if (posArr[i] == 0) {
                    replaceResult.append(src.charAt(i));
                } else {
                    if (posArr[i] == 1 && !preFlag) {
                        replaceResult.append(SdkData.getReplaceData());
                    }
                }
                preFlag = (posArr[i] != 0);
            }
            tmpResult = replaceResult.toString();
            // Output equal to src (no match) gives 200 with R_4; otherwise 206 carries the masked
            // text and the list of matched pattern keys.
            if (src.equals(tmpResult)) {
                return JsonUtils.getResultJsonString(200, "pass", "-1", "R_4");
            } else {
                return JsonUtils.getResultJsonString(206, tmpResult, replaceSrcList, "R_3");
            }
        } catch (Exception e) {
            LogConfig.saveExceptionLog(e, "fast");
            LogUtils.error(TAG, "exception when run in replace words fast mode");
            LogUtils.info(TAG, e.toString());
            return JsonUtils.getExceptionJsonString(e,"R_5");
        }
    }

}
