/*
 * Builds a request to the "/auth" path with method code 1. Each with* call adds one credential to
 * the body under the key "google", "UUID" or "facebook" and returns the same request for chaining.
 * The reply is parsed by AuthResult.parse.
 */
package com.netease.mpay.oversea.login.net;

import android.app.Activity;

import com.netease.mpay.oversea.core.ApiException;
import com.netease.mpay.oversea.core.http.HttpClient;
import com.netease.mpay.oversea.core.http.HttpParam;

public class AuthRequest extends BaseRequest<AuthResult> {
    public AuthRequest(String baseUrl, String apiKey) {
        super(baseUrl, apiKey, "/auth");
    }

    public AuthRequest withGoogle(String token) {
        params.add(new HttpParam("google", token));
        return this;
    }

    public AuthRequest withUuid(String uuid) {
        params.add(new HttpParam("UUID", uuid));
        return this;
    }

    public AuthRequest withFacebook(String facebook) {
        params.add(new HttpParam("facebook", facebook));
        return this;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public AuthResult parseResponse(Activity c, HttpClient.Response r) throws ApiException {
        return AuthResult.parse(new String(r.body));
    }
}
