/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): an account request.
 */
package com.netease.mpay.oversea.core.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.core.ApiException;
import com.netease.mpay.oversea.core.http.HttpClient;
import com.netease.mpay.oversea.core.http.RequestParam;

import java.util.ArrayList;
import java.util.HashMap;

public interface ApiRequest<T> {
    ArrayList<RequestParam> collectParams(Context applicationContext);

    ArrayList<RequestParam> getParams();

    String getUrl();

    HashMap<String, String> getHeaders(Context applicationContext);

    T execute(Activity activity) throws ApiException;

    int getMethod();

    T parseResponse(Activity activity, HttpClient.Response response) throws ApiException;
}
