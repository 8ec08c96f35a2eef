/*
 * Runs text through the word-review SDK after EnvManager.initSDK and reads the JSON each call
 * returns. The result field holds the text with matches replaced by "*", and the route and code
 * fields are compared as returned.
 */
package com.netease.environment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.netease.environment.action.ReplaceAction;
import com.netease.environment.config.SdkData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordReviewTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnvManager.initSDK(activity, "x2", "key", "https://env.review-service.example/");
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void aRunOfMarkedCharactersFromTwoPatternsBecomesOneReplacement() throws Exception {
        // The adjacent matches in "cheatspam" are merged, so the whole run becomes one "*" between
        // "xx" and "yy".
        JSONObject answer = json(ReplaceAction.ReplaceWordsFast(activity, "xxcheatspamyy", "xxcheatspamyy"));
        assertEquals("xx*yy", answer.getString("result"));
    }

    @Test
    public void textIsReviewedInItsNormalisedForm() throws Exception {
        // the ligature "ﬁ" normalises to the two letters "fi", full-width letters to plain ones
        assertEquals("R_4", json(EnvManager.reviewNicknameV2("ﬁsh… ok")).getString("route"));
        assertEquals("*", json(EnvManager.reviewNicknameV2("ｃｈｅａｔ")).getString("result"));
        // With normalisation off, the full-width text is no longer replaced and comes back with
        // route R_4. The finally block restores the static flag for later tests.
        SdkData.setNormalize(false);
        try {
            assertEquals("R_4", json(EnvManager.reviewNicknameV2("ｃｈｅａｔ")).getString("route"));
        } finally {
            SdkData.setNormalize(true);
        }
        assertEquals("R_1", json(ReplaceAction.ReplaceWordsFast(activity, "abc", "ab")).getString("route"));
    }

    @Test
    public void anInterruptedReviewTimesOut() throws Exception {
        // With the interrupt flag set before the call, the review answers with code 100 and route
        // R_6.
        Thread.currentThread().interrupt();
        JSONObject answer = json(ReplaceAction.ReplaceWordsFast(activity, "spam", "spam"));
        assertEquals(100, answer.getInt("code"));
        assertEquals("R_6", answer.getString("route"));
    }
}
