/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a small working HTTP client on HttpURLConnection for the account requests. Method 0 is GET, 1 POST, 2 PUT; the body of an error answer is returned like any other.
 */
package com.netease.mpay.oversea.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {
    private static final String[] METHODS = {"GET", "POST", "PUT"};

    public static class Response {
        public final byte[] body;

        public Response(byte[] body) {
            this.body = body;
        }
    }

    public static class HttpException extends Exception {
        private static final long serialVersionUID = 1L;

        public HttpException(Throwable cause) {
            super(cause);
        }
    }

    public static Response request(int method, String url, Map<String, String> headers, Map<String, String> query,
                                   byte[] body, int connectTimeout, int readTimeout) throws HttpException {
        HttpURLConnection conn = null;
        try {
            StringBuilder address = new StringBuilder(url);
            if (query != null) {
                char sep = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    address.append(sep).append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(java.net.URLEncoder.encode(entry.getValue(), "UTF-8"));
                    sep = '&';
                }
            }
            conn = (HttpURLConnection) new URL(address.toString()).openConnection();
            conn.setRequestMethod(METHODS[method]);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null && method != 0) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = stream.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                }
            }
            return new Response(bytes.toByteArray());
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
