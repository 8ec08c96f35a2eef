/*
 * Small working replacement of the afinal library's HTTP client (net.tsz.afinal.FinalHttp) on
 * Apache httpclient 4.5's DefaultHttpClient: each request runs off the main thread and its
 * callback is called on the main thread, onStart first, then onSuccess with the body decoded
 * to a String, or onFailure with the HTTP status (0 when there is none) and a message.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    /**
     * Requests run on an unbounded cached pool here, so any number can run at once; afinal's
     * FinalHttp runs them on a small fixed thread pool.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final DefaultHttpClient httpClient;
    private final Map<String, String> clientHeaderMap = new LinkedHashMap<String, String>();
    private String charset = null;

    public FinalHttp() {
        // No gzip handling is set up here, unlike afinal's FinalHttp, whose interceptors ask for
        // gzip and unpack gzip response bodies.
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        configTimeout(DEFAULT_TIMEOUT);
        configRequestExecutionRetryCount(3);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void configTimeout(int timeout) {
        httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
        httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
    }

    public void configRequestExecutionRetryCount(int count) {
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, true));
    }

    public void configCharset(String charSet) {
        charset = charSet;
    }

    public void configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public void addHeader(String header, String value) {
        clientHeaderMap.put(header, value);
    }

    public static String getUrlWithQueryString(String url, AjaxParams params) {
        if (params != null) {
            String paramString = params.getParamString();
            if (!paramString.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + paramString;
            }
        }
        return url;
    }

    public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        get(url, null, params, callBack);
    }

    public <T> void get(String url, Header[] headers, AjaxParams params, AjaxCallBack<T> callBack) {
        send(new HttpGet(getUrlWithQueryString(url, params)), headers, callBack);
    }

    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        post(url, null, params, null, callBack);
    }

    public <T> void post(String url, Header[] headers, AjaxParams params, String contentType, AjaxCallBack<T> callBack) {
        HttpPost request = new HttpPost(url);
        if (params != null) {
            request.setEntity(params.getEntity());
        }
        if (contentType != null) {
            request.setHeader("Content-Type", contentType);
        }
        send(request, headers, callBack);
    }

    private <T> void send(final HttpUriRequest request, Header[] headers, final AjaxCallBack<T> callBack) {
        for (Map.Entry<String, String> header : clientHeaderMap.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        if (headers != null) {
            for (Header header : headers) {
                request.setHeader(header.getName(), header.getValue());
            }
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                onMain(callBack, 0, null, null, null);
                try {
                    HttpResponse response = httpClient.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    String body = entity == null ? "" : charset == null
                            ? EntityUtils.toString(entity, "UTF-8") : EntityUtils.toString(entity, charset);
                    if (status >= 300) {
                        onMain(callBack, 2, new IllegalStateException(body), status,
                                response.getStatusLine().getReasonPhrase());
                    } else {
                        onMain(callBack, 1, body, status, null);
                    }
                } catch (SocketTimeoutException | ConnectTimeoutException e) {
                    onMain(callBack, 2, e, 0, "timeout: " + e.getMessage());
                } catch (Exception e) {
                    onMain(callBack, 2, e, 0, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Calls the callback on the main thread: 0 start, 1 success, 2 failure. */
    @SuppressWarnings("unchecked")
    private static <T> void onMain(final AjaxCallBack<T> callBack, final int what, final Object value,
                                   final Integer status, final String msg) {
        if (callBack == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    callBack.onStart();
                } else if (what == 1) {
                    callBack.onSuccess((T) value);
                } else {
                    callBack.onFailure((Throwable) value, status, msg);
                }
            }
        });
    }
}
