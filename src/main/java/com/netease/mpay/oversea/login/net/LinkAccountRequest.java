/*
 * Links a further login method to an existing account by sending to "/accounts/<accountId>/link"
 * with method code 2. The account's access token travels as an extra header, and the new
 * credential goes in the body under "facebook" or "google". The reply is parsed by
 * LinkAccountResult.
 */
package com.netease.mpay.oversea.login.net;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.core.ApiException;
import com.netease.mpay.oversea.core.http.HttpClient;
import com.netease.mpay.oversea.core.http.HttpParam;

import java.util.HashMap;

public class LinkAccountRequest extends BaseRequest<LinkAccountResult> {
    private String accessToken;

    public LinkAccountRequest(String baseUrl, String apiKey, String accountId, String access_token) {
        super(baseUrl, apiKey, String.format("/accounts/%s/link", accountId));
        this.accessToken = access_token;
    }

    @Override
    public HashMap<String,String> getHeaders(Context applicationContext) {
        // Adds the access token to the base headers, so the API key and content type are still
        // sent.
        HashMap<String, String> headers = super.getHeaders(applicationContext);
        headers.put("X-Hydra-Access-Token", accessToken);
        return headers;
    }

    public LinkAccountRequest withFacebook(String token) {
        params.add(new HttpParam("facebook", token));
        return this;
    }

    public LinkAccountRequest withGoogle(String token) {
        params.add(new HttpParam("google", token));
        return this;
    }

    @Override
    public int getMethod() {
        return 2;
    }

    @Override
    public LinkAccountResult parseResponse(Activity c, HttpClient.Response r) throws ApiException {

        return LinkAccountResult.parseLinkResult(new String(r.body));
    }
}
