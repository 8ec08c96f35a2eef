package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.logsdk.log.Log;

import java.util.concurrent.ConcurrentHashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * http 请求封装类。
 *
 */
public class DHHttpUtils {

    /**
     * 单次请求的默认超时时间（秒）
     */
    protected static final int DEFAULT_SINGLE_TRY_TIMEOUT = 20;
    /**
     * This limits the number of retries for a given request.
     */
    protected static final int DEFAULT_RETRIES = 3;
    /**
     * This defines the encoding used for downloading the http results. This
     * encoding is used for is converting the http content to a string.
     */
    protected static final String DEFAULT_CHARSET = null;

    /**
     * 得到充满url的字符串
     *
     * @param url
     *            请求地址
     * @param param
     * @return
     */
    public static String getUrlWithQueryString(String url, ConcurrentHashMap<String, String> param) {
        // The base URL and parameters are joined by FinalHttp.
        return FinalHttp.getUrlWithQueryString(url, new AjaxParams(param));
    }

    private static void addHeader(FinalHttp fh, Context context, ConcurrentHashMap<String, String> params){

        // channel_id is always sent. It is "" when params is null or has no channel entry.
        String channel = "";

        if(params!=null){
            if(params.containsKey("channel")){
                channel = params.get("channel");
            }
        }
        fh.addHeader("channel_id",channel);

        // Extra header names come from DHAndroidUtils.headers(), and each value is looked up by
        // that name. A JSON error skips only that one header.
        JSONArray headers = DHAndroidUtils.headers();

        if (headers != null && headers.length() > 0) {
            for (int i = 0; i < headers.length(); i++) {
                try {
                    String key = headers.getString(i);
                    String value  = DHAndroidUtils.tool(context,key);
                    fh.addHeader(headers.getString(i),value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 网络连接检查。
     *
     * @param context 上下文对象
     * @param
     * @return
     */
    public static boolean isNetValid(Context context, DHHttpCallBack<?> callback) {
        // With a null context the check is skipped and the request still goes out. With no network
        // the callback gets onFailure with a null throwable and code -1, and false stops the
        // request.
        if (context != null)
            if (!DHDeviceUtils.isNetConnected(context)) {
                if (callback != null)
                    callback.onFailure(null, -1, "device has no active network");
                return false;
            }
        return true;
    }

    private static FinalHttp configHttp(int timeOut, int retry, String charset, CookieStore cookieStore) {
        FinalHttp fh = new FinalHttp();
        // timeOut is in seconds: the default 20 becomes 20000 ms.
        fh.configTimeout(timeOut * 1000);
        // The number of retries per request, 3 by default.
        fh.configRequestExecutionRetryCount(retry);
        fh.configCharset(charset);
        // Only a non-null store replaces the client's cookie store.
        if (cookieStore != null)
            fh.configCookieStore(cookieStore);
        return fh;
    }

    /**
     * 发送 GET 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口对象
     * @return
     */
    public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback) {
        // Defaults: 20 s timeout, 3 retries, null charset, no cookie store.
        return get(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, null);
    }

    /**
     * 发送 GET 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口对象
     * @param cookieStore Cookie 保存对象
     * @return
     */
    public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, CookieStore cookieStore) {
        return get(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
    }

    /**
     * 发送 GET 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口对象
     * @param timeOut 超时
     * @return
     */
    public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut) {
        return get(context, url, params, callback, timeOut, DEFAULT_RETRIES, DEFAULT_CHARSET, null);
    }

    /**
     * 发送 GET 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口对象
     * @param timeOut 超时
     * @param cookieStore Cookie 保存对象
     * @return
     */
    public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut, CookieStore cookieStore) {
        return get(context, url, params, callback, timeOut, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
    }

    /**
     * 发送 GET 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param timeOut 超时
     * @param retry 尝试次数
     * @return
     */
    public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut, int retry) {
        return get(context, url, params, callback, timeOut, retry, DEFAULT_CHARSET, null);
    }

    /**
     * 发送 GET 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param timeOut 超时
     * @param retry 尝试次数
     * @param charSet 编码的字符集
     * @return
     */
    public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut, int retry, String charSet) {
        return get(context, url, params, callback, timeOut, retry, charSet, null);
    }

    /**
     * 发送 GET 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param timeOut 超时
     * @param retry 尝试次数
     * @param charSet 编码的字符集
     * @param cookieStore Cookie 保存对象
     * @return
     */
    public static HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut, int retry, String charSet, CookieStore cookieStore) {
        // Both stay null when the network check fails, so the caller gets a null HttpClient.
        AjaxParams aparams = null;
        DefaultHttpClient client = null;
        if (isNetValid(context, callback)) {
            FinalHttp fh = configHttp(timeOut, retry, charSet, cookieStore);
            if (params == null) {
                aparams = new AjaxParams();
            } else {
                aparams = new AjaxParams(params);
            }
            // Every GET carries dhunion_version 2.64, added after the caller's parameters.
            aparams.put("dhunion_version","2.64");
            // Headers are built from the caller's map, not aparams, so channel_id reflects only
            // the caller's own channel entry.
            addHeader(fh,context,params);

            // The outcome is reported through callback.
            fh.get(url, aparams, callback);
            // The cast assumes FinalHttp is backed by DefaultHttpClient.
            client = (DefaultHttpClient) fh.getHttpClient();
        }
        // Logged whether or not the request was sent. The params show as null when it was not
        // sent.
        Log.d("get url: " + url + ", params: " + (aparams != null ? aparams.toString() : null));
        return client;
    }

    /**
     * 发送 POST 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @return
     */
    public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback) {
        // Defaults: 20 s timeout, 3 retries, null charset, no cookie store.
        return post(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET,
                null);
    }

    /**
     * 发送 POST 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param cookieStore Cookie 保存对象
     * @return
     */
    public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, CookieStore cookieStore) {
        return post(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET,
                cookieStore);
    }

    /**
     * 发送 POST 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param timeOut 超时
     * @return
     */
    public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut) {
        return post(context, url, params, callback, timeOut, DEFAULT_RETRIES, DEFAULT_CHARSET, null);
    }

    /**
     * 发送 POST 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param timeOut 超时
     * @param cookieStore Cookie 保存对象
     * @return
     */
    public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut, CookieStore cookieStore) {
        return post(context, url, params, callback, timeOut, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
    }

    /**
     * 发送 POST 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param timeOut 超时
     * @param retry 尝试次数
     * @return
     */
    public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut, int retry) {
        return post(context, url, params, callback, timeOut, retry, DEFAULT_CHARSET, null);
    }

    /**
     * 发送 POST 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param timeOut 超时
     * @param retry 尝试次数
     * @param charSet 编码的字符集
     * @return
     */
    public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut, int retry, String charSet) {
        return post(context, url, params, callback, timeOut, retry, charSet, null);
    }

    /**
     * 发送 POST 请求
     *
     * @param context 上下文对象
     * @param url 请求地址
     * @param params 请求参数对象
     * @param callback 请求结果回调接口
     * @param timeOut 超时
     * @param retry 尝试次数
     * @param charSet 编码的字符集
     * @param cookieStore Cookie 保存对象
     * @return
     */
    public static HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> callback, int timeOut, int retry, String charSet, CookieStore cookieStore) {
        AjaxParams aparams = null;
        DefaultHttpClient client = null;
        if (isNetValid(context, callback)) {
            FinalHttp fh = configHttp(timeOut, retry, charSet, cookieStore);
            if (params == null) {
                aparams = new AjaxParams();
            } else {
                aparams = new AjaxParams(params);
            }
            // Every POST carries dhunion_version 2.64 as a body parameter, as GET does.
            aparams.put("dhunion_version","2.64");
            // As in get, channel_id comes from the caller's map.
            addHeader(fh,context,params);

            fh.post(url, aparams, callback);
            client = (DefaultHttpClient) fh.getHttpClient();
        }
        // Logged even when no request was sent.
        Log.d("post url: " + url + ", params: " + (aparams != null ? aparams.toString() : null));
        return client;
    }
}
