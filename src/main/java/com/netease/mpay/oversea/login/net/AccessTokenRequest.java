/*
 * Trades an auth token for an access token by sending it to the "/access" path as the "auth_token"
 * body field, with method code 1. The reply is parsed into an AccessTokenResult.
 */
package com.netease.mpay.oversea.login.net;

import android.app.Activity;

import com.netease.mpay.oversea.core.ApiException;
import com.netease.mpay.oversea.core.http.HttpClient;
import com.netease.mpay.oversea.core.http.HttpParam;
import com.netease.mpay.oversea.core.http.RequestParam;

import java.util.ArrayList;

public class AccessTokenRequest extends BaseRequest<AccessTokenResult> {

    /**
     * The token given to the constructor; AccountManager passes the token from an auth result.
     */
    private String accessToken;

    public AccessTokenRequest(String baseUrl, String apiKey, String accessToken) {
        super(baseUrl, apiKey, "/access");
        this.accessToken = accessToken;
    }

    @Override
    public ArrayList<RequestParam> getParams() {
        // Adds the field each time it runs; buildBody calls it once per execute.
        params.add(new HttpParam("auth_token", accessToken));
        return params;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public AccessTokenResult parseResponse(Activity c, HttpClient.Response r) throws ApiException {
        return AccessTokenResult.parse(new String(r.body));
    }
}
