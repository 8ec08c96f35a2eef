/*
 * Opens HTTP(S) connections, performs simple GET requests that return a status code and a text
 * body, and checks connectivity. On devices below Lollipop, HTTPS connections get a
 * TlsSocketFactory. When the global USE_HTTP_OR_HTTPS setting is 1, HTTPS requests instead trust
 * only a certificate bundled as an app asset and accept only the exact request host. requestHttp
 * sets that value to 1 and retries over HTTPS when the platform refuses cleartext traffic. Later
 * HTTPS requests in the process then take the bundled-certificate path.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.galtenor.assetsonly.TlsSocketFactory;
import com.galtenor.assetsonly.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class NetworkUtil {
    /**
     * Only gates logging of the replaced default socket factory's class in openConnection.
     */
    public static boolean debug;

    public static final String TAG = NetworkUtil.class.getSimpleName();

    public static HttpURLConnection applySsl(HttpURLConnection connection, boolean lessThanLOLLIPOP) {
        if (connection instanceof HttpsURLConnection) {
            // Below Lollipop, each connection also gets its own TlsSocketFactory, on top of any
            // default factory installed by openConnection.
            if (lessThanLOLLIPOP) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory());
            }

            ((HttpsURLConnection) connection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        // Connections that are not HTTPS are returned unchanged.
        return connection;
    }

    public static HttpURLConnection openConnection(URL url, Context context) throws IOException {

        String protocol = url.getProtocol();
        String frontProtocol = "https://";
        // The protocol test reduces to startsWith("https"). Hosts in one excluded domain keep the
        // existing default factory, though applySsl still sets a per-connection factory on them
        // below Lollipop.
        if (protocol.startsWith(frontProtocol.substring(0, frontProtocol.indexOf("://")))
                && !url.getHost().contains(".smallpkg.com")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The instanceof check makes the process-wide replacement happen once, not on
                // every call.
                if (!(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory)) {
                    if (debug) Logger.logDebug(TAG, HttpsURLConnection.getDefaultSSLSocketFactory().getClass().toString());
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                }
            }
        }

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        if (protocol.startsWith(frontProtocol.substring(0, frontProtocol.indexOf("://")))) {
            connection = applySsl(connection, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        }

        return connection;
    }

    private static HostnameVerifier createHostnameVerifier(final String host) {
        return new HostMatcher(host);
    }

    /**
     * Builds a TLS context from a key store holding one certificate, which is read from the asset
     * named by type and decoded by xorDecode. That store feeds both the key and the trust
     * managers. Any failure, such as a missing asset, a bad certificate or an unavailable
     * provider, is logged and yields null.
     */
    private static SSLContext createSslContext(Context context, String type) {
        SSLContext sslContext = null;
        try {
            CertificateFactory cfIo = CertificateFactory.getInstance("X.509");
            String crtFile = "lebian/crt" + File.separator + type + ".bin";
            byte[] data = readAllBytes(context.getAssets().open(crtFile));
            InputStream is = toInputStream(xorDecode(data));

            Log.d(TAG, "getSSL: crt=" + "crt" + File.separator + type + ".crt");
            Certificate certificate = cfIo.generateCertificate(is);
            is.close();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory store instead of reading one.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(keyStore, null);
            KeyManager[] keyManagers = kmf.getKeyManagers();

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            // Requires the AndroidOpenSSL provider by name; if it is absent, getInstance throws
            // and null is returned.
            sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            sslContext.init(keyManagers, trustManagers, null);

        } catch (Exception e) {
            Log.d(TAG, "getSSL: " + e);
        }
        return sslContext;
    }

    private static boolean isMeteredNetwork(Context context) {
        // The hint comes from the Wi-Fi connection info, even when isWifi reaches this for an
        // Ethernet network.
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo != null) {
            return isMetered(wifiInfo);
        }
        return false;
    }

    private static boolean isMetered(WifiInfo wifiInfo) {
        // getMeteredHint is looked up by reflection. Below Jelly Bean, or when the lookup or the
        // call fails, the network counts as unmetered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Method method = WifiInfo.class.getMethod("getMeteredHint");
                method.setAccessible(true);
                return (boolean) method.invoke(wifiInfo);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        // Copies the stream to its end in 4 KB chunks and leaves the stream open for the caller.
        final int bufLen = 4 * 0x400;
        byte[] buf = new byte[bufLen];
        int readLen;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf)) != -1) outputStream.write(buf, 0, readLen);
        return outputStream.toByteArray();
    }

    private static InputStream toInputStream(byte[] input) {
        return new ByteArrayInputStream(input);
    }

    // certificate assets are stored XOR-obfuscated with a repeating key
    private static byte[] xorDecode(byte[] encoded) {
        final byte[] key = {'K', 'E', 'Y'};
        byte[] decoded = new byte[encoded.length];
        for (int i = 0; i < encoded.length; ++i)
            decoded[i] = (byte) (encoded[i] ^ key[i % key.length]);
        return decoded;
    }


    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network at all.
        if (netinfo != null && netinfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();


        if (ni != null && ni.isConnected()) {
            // Ethernet counts like Wi-Fi, and either is rejected when the metered hint is set. Any
            // other active type returns false.
            if ((ni.getType() != ConnectivityManager.TYPE_WIFI && ni.getType() != ConnectivityManager.TYPE_ETHERNET)
                    || isMeteredNetwork(context)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public static HttpResult fetch(String uri, Context context)
            throws IOException {

        HttpResult result;

        // certificate name: "aishengji" or the four characters after the first dot
        String type;
        int index = uri.indexOf(".");

        if (uri.contains("aishengji")) {
            type =
                    "aishengji";
        } else {
            type = uri.substring(index + 1, index + 5);
        }

        if (!uri.startsWith("https://")) {
            result = requestHttp(uri, context, type);
        } else {
            result = requestHttps(uri, context, type);
        }

        return result;
    }

    public static HttpResult requestHttp(String uri, Context context, String type)
            throws IOException {

        HttpURLConnection connection = null;
        HttpResult httpResult = new HttpResult();
        InputStream inputStream;
        // responseCode stays -1 when the request fails before a status arrives. The body is set
        // only for 200 and is decoded with the platform default charset.
        httpResult.responseCode = -1;

        String urlString = null;

        URL url = new URL(uri);

        // The connection is opened outside the try, so a malformed URL or an open failure
        // propagates to the caller instead of yielding -1.
        connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(60 * 1000);

            int responseCode = connection.getResponseCode();
            httpResult.responseCode = responseCode;
            Logger.logDebug(TAG, "responseCode=%d, url=%s", responseCode, url);

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                byte[] buffer = new byte[1024];
                int len;
                inputStream = connection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                httpResult.body = new String(bos.toByteArray());
                Logger.logDebug(TAG, "response=%s", httpResult.body);

                inputStream.close();
                bos.close();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "url=%s", uri);
            String str = e.toString();
            // Recognises the platform's refusal of cleartext HTTP by its message text. The URL
            // then moves to https and to another domain, the global setting switches to the
            // bundled-certificate mode, and the HTTPS result replaces this one. Other exceptions
            // are swallowed.
            if (str.contains("Cleartext HTTP traffic") && str.contains("not permitted")) {
                urlString = uri.replace("http://", "https://")
                        .replace(".loveota.com", ".lbota.com");

                SettingsAccessor.setIntSetting(context, "USE_HTTP_OR_HTTPS", 1);
                Logger.logDebug(TAG, "reqHttp: change url to https");
                httpResult = requestHttps(urlString, context, type);
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
        return httpResult;
    }


    public static HttpResult requestHttps(String uri, Context context, String type)
            throws IOException {

        HttpsURLConnection connection = null;
        HttpResult httpResult = new HttpResult();
        InputStream inputStream;
        httpResult.responseCode = -1;
        SSLContext sc = null;
        URL url;
        // 1 selects the bundled-certificate mode; 0 is used when the setting cannot be read.
        int urlType = SettingsAccessor.getIntSetting(context, "USE_HTTP_OR_HTTPS", 0);
        if (urlType == 1) {
            Log.d(TAG, "reqHttps: HTTPS_SELF");
            sc = createSslContext(context, type);
            if (sc == null) {
                // This is unchecked, so it escapes even though the method declares only
                // IOException.
                throw new RuntimeException("Self Certificate Error");
            }
            url = new URL(uri);
            // The cast requires an https URL; a plain http URL fails here with ClassCastException,
            // before the try.
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            url = new URL(uri);
            connection = (HttpsURLConnection) url.openConnection();
        }
        try {
            if (urlType == 1) {
                connection.setSSLSocketFactory(sc.getSocketFactory());
                // Only the exact request host is accepted, whatever names the certificate carries.
                connection.setHostnameVerifier(createHostnameVerifier(url.getHost()));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                connection.setSSLSocketFactory(new TlsSocketFactory());
            }
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(60 * 1000);

            int responseCode = connection.getResponseCode();
            httpResult.responseCode = responseCode;
            Logger.logDebug(TAG, "responseCode=%d, url=%s", responseCode, url);

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                byte[] buffer = new byte[1024];
                int len;
                inputStream = connection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                httpResult.body = new String(bos.toByteArray());
                Logger.logDebug(TAG, "response=%s", httpResult.body);

                inputStream.close();
                bos.close();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "url=%s", uri);
            // A failure after the connection opens is only printed, and the result keeps -1 or the
            // status already read.
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }

        return httpResult;
    }

}
