package com.netease.mpay.oversea.login.net;

import org.json.JSONObject;

/**
 * Reads the new auth entry from the nested "auth_token" object; success needs both that object and
 * error 200. Example: {"hydra_error":5} gives errorCode 5, the already-bound message. A reply with
 * no error field and no "auth_token" fails with errorCode 200, which checkResult reports with its
 * default message.
 */
public class LinkAccountResult extends AuthResult {
    public static LinkAccountResult parseLinkResult(String responseString) {
        LinkAccountResult r = new LinkAccountResult();
        try {
            JSONObject root = new JSONObject(responseString);
            JSONObject authToken = root.optJSONObject("auth_token");
            r.errorCode = root.optInt("hydra_error", 200);
            if (authToken != null && r.errorCode == 200) {
                r.id = authToken.optString("id");
                r.token = authToken.optString("token");
                r.accountId = authToken.optString("account_id");
                r.authId = authToken.optString("auth_id");
                r.type = authToken.optString("type");
                r.success = true;
            } else {
                root.optString("msg", "");
                r.success = false;
            }
        } catch (Exception e) {
            r.success = false;
            r.errorCode = 0;
        }
        return r;
    }

}
