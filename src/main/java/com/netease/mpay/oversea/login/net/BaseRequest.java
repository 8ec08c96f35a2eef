/*
 * The shared shape of every request here. The URL is baseUrl plus path, the headers carry the API
 * key and a JSON content type, and the body is one JSON object built from params. execute sends
 * the request through HttpClient and passes the response to the subclass's parseResponse. HTTP and
 * JSON failures become a NetworkException with code 10004; an ApiException thrown by parseResponse
 * passes through unchanged.
 */
package com.netease.mpay.oversea.login.net;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.core.ApiError;
import com.netease.mpay.oversea.core.ApiException;
import com.netease.mpay.oversea.core.http.HttpClient;
import com.netease.mpay.oversea.core.http.HttpConfig;
import com.netease.mpay.oversea.core.http.RequestParam;
import com.netease.mpay.oversea.core.request.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest<T> implements ApiRequest<T> {
    /**
     * Filled by the subclasses' with* methods and getParams overrides, in order.
     */
    protected ArrayList<RequestParam> params;

    private String path;
    private String baseUrl;
    private String apiKey;

    public BaseRequest(String baseUrl, String apiKey, String path){
        this.path = path;
        this.apiKey = apiKey;
        this.baseUrl = baseUrl;
        this.params = new ArrayList<>();
    }

    @Override
    public ArrayList<RequestParam> collectParams(Context applicationContext) {
        // Called for its side effect: subclass overrides such as AccessTokenRequest add their
        // fields here, before buildBody reads params.
        getParams();
        return params;
    }

    @Override
    public ArrayList<RequestParam> getParams(){
        return params;
    }

    @Override
    public String getUrl() {
        return baseUrl + path;
    }

    private String buildBody(Context c) throws JSONException {
        collectParams(c);
        JSONObject object = new JSONObject();
        for(RequestParam entry : params){
            // putOpt skips a null key or value, so a null credential is left out of the body, and
            // a later param with the same key replaces an earlier one.
            object.putOpt(entry.getKey(), entry.getValue());
        }
        return object.toString();
    }

    @Override
    public HashMap<String, String> getHeaders(Context applicationContext) {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Hydra-API-Key", apiKey);
        headerMap.put("Content-Type", "application/x-ag-json");
        return headerMap;
    }

    @Override
    public T execute(Activity c) throws ApiException {

        try {
            // The body is encoded with the platform's default charset.
            HttpClient.Response response = HttpClient.request(getMethod(), getUrl(), getHeaders(c), null, buildBody(c).getBytes(), HttpConfig.CONNECT_TIMEOUT, HttpConfig.READ_TIMEOUT);
            return parseResponse(c, response);
        } catch (HttpClient.HttpException | JSONException e) {
            throw new ApiException.NetworkException(new ApiError(10004, null));
        }
    }
}
