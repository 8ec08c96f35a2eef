/*
 * Parses an auth reply. It succeeds exactly when the error field is absent or equals 200; missing
 * fields then read as "" through optString. A body that is not JSON gives success false and
 * errorCode 0.
 */
package com.netease.mpay.oversea.login.net;

import org.json.JSONObject;

public class AuthResult extends BaseResult {

    public String id;
    public String token;
    public String accountId;
    public String authId;
    public String type;

    public static AuthResult parse(String jsonString) {
        AuthResult r = new AuthResult();
        try {
            JSONObject root = new JSONObject(jsonString);
            // Example: {"hydra_error":21} gives success false and errorCode 21, so checkResult
            // shows the connect error and removes the stored account.
            r.errorCode = root.optInt("hydra_error", 200);
            if (r.errorCode == 200) {
                r.id = root.optString("id");
                r.token = root.optString("token");
                r.accountId = root.optString("account_id");
                r.authId = root.optString("auth_id");
                r.type = root.optString("type");
                r.success = true;
            } else {
                r.success = false;
                root.optString("msg", "");
            }
        } catch (Exception e) {
            r.success = false;
            r.errorCode = 0;
        }
        return r;
    }

}
