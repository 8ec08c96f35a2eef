/*
 * Sends GET and POST requests through an afinal FinalHttp client and, when the first attempt
 * fails, falls back to calling the server by IP address. The fallback resolves the URL's host to
 * all its addresses on a background thread. It puts each address into the URL in turn while
 * sending the original host name in a Host header, and stops at the first success. The caller's
 * callback sees onStart once, then a single onSuccess or onFailure. onFailure comes only after the
 * DNS lookup fails or every address has failed.
 */
package com.dh.framework.http;

import android.net.Uri;
import android.os.AsyncTask;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;

/**
 * Http服务域名解析，重试拼接Url
 */
public class HttpManager {
    private static HttpManager instance = new HttpManager();

    private HttpManager() {

    }

    public static HttpManager getInstance() {
        return instance;
    }

    /**
     * Returns the FinalHttp client's underlying HttpClient at once; the result arrives later
     * through callBack. callBack.onStart runs here, so a DHHttpCallBack dialog is shown before the
     * request and stays up through any retries.
     */
    public static <T> HttpClient get(final String url, final FinalHttp finalHttp, final AjaxParams params, final DHHttpCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onStart();
        }
        finalHttp.get(url, params, new AjaxCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                super.onSuccess(result);
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The first failure is not reported; it starts the address fallback, which calls
                // callBack.onFailure only if that fails too.
                resolveHostAndGetUrl(url, finalHttp, params, callBack);
            }
        });
        return finalHttp.getHttpClient();
    }


    /**
     * Same flow as get, with the fallback in resolveHostAndPostUrl.
     */
    public static <T> HttpClient post(final String url, final FinalHttp finalHttp, final AjaxParams params, final DHHttpCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onStart();
        }
        finalHttp.post(url, params, new AjaxCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                super.onSuccess(result);
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                resolveHostAndPostUrl(url, finalHttp, params, callBack);
            }
        });
        return finalHttp.getHttpClient();
    }

    /**
     * On a successful lookup, builds a template URL and a Host header and retries GET over the
     * addresses; a lookup failure goes straight to callBack.onFailure.
     */
    public static <T> void resolveHostAndGetUrl(final String url, final FinalHttp finalHttp, final AjaxParams params, final AjaxCallBack<T> callBack) {
        // The host name is kept because templateUrl and hostHeader both need the name, not an
        // address.
        final String host = Uri.parse(url).getHost();
        resolveHost(host, new AjaxCallBack<ArrayList<String>>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callBack != null) {
                    callBack.onFailure(t, errorNo, strMsg);
                }
            }

            public void onHostsResolved(ArrayList<String> hosts) {
                super.onSuccess(hosts);
                final Header[] header = hostHeader(host);
                final String templateUrl = templateUrl(url, host);
                retryGet(templateUrl, hosts, header, finalHttp, params, callBack);
            }

            @Override
            public void onSuccess(ArrayList<String> ts) {
                onHostsResolved(ts);
            }
        });
    }

    /**
     * Mirror of resolveHostAndGetUrl that retries with POST.
     */
    public static <T> void resolveHostAndPostUrl(final String url, final FinalHttp finalHttp, final AjaxParams params, final AjaxCallBack<T> callBack) {
        final String host = Uri.parse(url).getHost();
        resolveHost(host, new AjaxCallBack<ArrayList<String>>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callBack != null) {
                    callBack.onFailure(t, errorNo, strMsg);
                }
            }

            public void onHostsResolved(ArrayList<String> hosts) {
                super.onSuccess(hosts);
                final Header[] header = hostHeader(host);
                final String templateUrl = templateUrl(url, host);
                retryPost(templateUrl, hosts, header, finalHttp, params, callBack);
            }

            @Override
            public void onSuccess(ArrayList<String> ts) {
                onHostsResolved(ts);
            }
        });
    }

    /**
     * Cached pool: each lookup gets an idle or new thread, so a slow DNS lookup does not hold up
     * others queued behind it.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    private static void resolveHost(final String host, final AjaxCallBack<ArrayList<String>> callBack) {
        if (callBack != null) {
            callBack.onStart();
        }
        // doInBackground runs the blocking lookup on an executor thread, and onPostExecute reports
        // on the main thread, as AsyncTask does.
        new AsyncTask<String, Void, ArrayList<String>>() {

            protected ArrayList<String> resolveAddresses(final String... params) {
                final ArrayList<String> ips = new ArrayList<String>();
                try {
                    final InetAddress[] addresses = InetAddress.getAllByName(params[0]);
                    if (addresses != null && addresses.length > 0) {
                        for (InetAddress hostAddress : addresses) {
                            ips.add(hostAddress.getHostAddress());
                        }
                    }
                } catch (final UnknownHostException e) {
                    // An unknown host is logged and leaves the list empty, which
                    // onAddressesResolved turns into a failure.
                    new DHException(e).log();
                }
                return ips;
            }

            protected void onAddressesResolved(final ArrayList<String> ips) {
                super.onPostExecute(ips);
                if (callBack != null) {
                    // An empty list is reported as an UnknownHostException with error number -1,
                    // so the retry methods are only ever given at least one address.
                    if (ips.size() <= 0) {
                        final UnknownHostException e = new UnknownHostException(host);
                        callBack.onFailure(e, -1, "Unable to resolve host " + host);
                    } else {
                        callBack.onSuccess(ips);
                    }
                }
            }

            @Override
            protected ArrayList<String> doInBackground(String... params) {
                return resolveAddresses(params);
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                onAddressesResolved(result);
            }
        }.executeOnExecutor(executor, host);
    }

    private static String templateUrl(final String url, final String host) {
        final int hostIndex = url.indexOf(host);
        final String front = url.substring(0, hostIndex);
        final String back = url.substring(hostIndex + host.length(), url.length());
        // A percent sign in the url is doubled, so String.format keeps its escapes as they are.
        return new StringBuilder(front.replace("%", "%%")).append("%1$s").append(back.replace("%", "%%")).toString();
    }


    /**
     * A single Host header that carries the original name, so a name-based server still sees the
     * intended site when reached by IP; getElements returns an empty array.
     */
    private static Header[] hostHeader(final String host) {
        final Header[] headers = new Header[1];
        headers[0] = new Header() {

            @Override
            public String getName() {
                return "Host";
            }

            @Override
            public String getValue() {
                return host;
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return new HeaderElement[0];
            }
        };
        return headers;
    }

    /**
     * Tries one address per call. hosts is consumed from the front and shared by every retry of
     * this request, so each address is tried at most once, in lookup order. With addresses A and
     * B, A is tried first; if it fails, B is tried; if B fails too, the list is empty and B's
     * error reaches callBack.
     */
    private static <T> void retryGet(final String templateUrl, final ArrayList<String> hosts, final Header[] headers, final FinalHttp finalHttp, final AjaxParams params, final AjaxCallBack<T> callBack) {
        final String ip = hosts.remove(0);
        final String hostIpUrl = String.format(templateUrl, ip);
        Log.d("get hostIpUrl:" + hostIpUrl);
        finalHttp.get(hostIpUrl, headers, params, new AjaxCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                super.onSuccess(result);
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (hosts.size() <= 0) {
                    if (callBack != null) {
                        callBack.onFailure(t, errorNo, strMsg);
                    }
                } else {
                    retryGet(templateUrl, hosts, headers, finalHttp, params, callBack);
                }
            }


        });
    }

    /**
     * Same address-by-address loop as retryGet, sending POST with the Host header.
     */
    private static <T> void retryPost(final String templateUrl, final ArrayList<String> hosts, final Header[] headers, final FinalHttp finalHttp, final AjaxParams params, final AjaxCallBack<T> callBack) {
        final String ip = hosts.remove(0);
        final String hostIpUrl = String.format(templateUrl, ip);
        Log.d("post hostIpUrl:" + hostIpUrl);
        finalHttp.post(hostIpUrl, headers, params, null, new AjaxCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                super.onSuccess(result);
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (hosts.size() <= 0) {
                    if (callBack != null) {
                        callBack.onFailure(t, errorNo, strMsg);
                    }
                } else {
                    retryPost(templateUrl, hosts, headers, finalHttp, params, callBack);
                }
            }
        });
    }
}
