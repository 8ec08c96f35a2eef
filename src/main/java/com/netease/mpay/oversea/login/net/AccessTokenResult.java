/*
 * Parses the access-token reply: success means a non-empty "token" value. Otherwise errorCode
 * comes from the error field, and becomes 0 when that field is absent or the body is not JSON.
 */
package com.netease.mpay.oversea.login.net;

import android.text.TextUtils;

import org.json.JSONObject;

public class AccessTokenResult extends BaseResult {
    public String token;

    public static AccessTokenResult parse(String content) {
        AccessTokenResult r = new AccessTokenResult();
        try {
            JSONObject o = new JSONObject(content);
            String token = o.optString("token", "");
            if (TextUtils.isEmpty(token)) {
                // A reply with neither a token nor an error field gets errorCode 0, which
                // checkResult reports with its default message.
                r.errorCode = o.optInt("hydra_error", 0);
                o.optString("msg", "");
                r.success = false;
            } else {
                r.token = token;
                r.success = true;
            }
        } catch (Exception e) {
            r.success = false;
            r.errorCode = 0;
        }
        return r;
    }
}
