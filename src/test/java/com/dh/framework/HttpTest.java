/*
 * Robolectric tests of the framework's HTTP helpers against a local HttpServer on a free port. The
 * server echoes the method, raw query, body and three request headers back as the response body,
 * and answers 500 only to the first request to /flaky, so retry and failure paths are driven by
 * the request count. Recorder captures the callback results; its await loop idles the main looper
 * between short sleeps so that callbacks posted there can run while the test thread waits.
 */
package com.dh.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.http.HttpManager;
import com.dh.framework.utils.DHHttpUtils;
import com.sun.net.httpserver.HttpServer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    /**
     * Counts every request the server sees, across all paths; it drives the /flaky rule and lets
     * tests check how many requests were made.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private String base;

    /** Records the callback's outcome. */
    static class Recorder extends DHHttpCallBack<String> {
        /**
         * volatile, so a write from another thread is seen by the await loop.
         */
        volatile String success;
        volatile String failure;
        boolean started;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onSuccess(String s) {
            // Calls the base class's handling first, then records the value.
            super.onSuccess(s);
            success = s;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            failure = errorNo + " " + strMsg;
        }

        void await() throws InterruptedException {
            // Waits at most 500 rounds of 10 ms, about 5 s, and then returns even with no result,
            // leaving the test to fail on a null.
            for (int i = 0; i < 500 && success == null && failure == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The first request to /flaky fails; the others answer with what they received.
        server.createContext("/", exchange -> {
            int n = requests.incrementAndGet();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Stops at the end of the stream, when read returns -1.
            for (int r; (r = in.read(buf)) > 0; ) {
                body.write(buf, 0, r);
            }
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " body=" + body.toString("UTF-8")
                    + " host=" + exchange.getRequestHeaders().getFirst("Host")
                    + " channel=" + exchange.getRequestHeaders().getFirst("channel_id")
                    + " pkg=" + exchange.getRequestHeaders().getFirst("app_package");
            // Example: the first request to /flaky in a test has n 1 and gets 500, and a retry has
            // n 2 and gets 200; JUnit makes a new instance for each test, so the count starts
            // again at 0.
            int status = exchange.getRequestURI().getPath().equals("/flaky") && n == 1 ? 500 : 200;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The exact length is given, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops with no delay; each test starts its own server on a new port.
        server.stop(0);
    }

    @Test
    public void getSendsParamsVersionAndHeaders() throws Exception {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("channel", "42");
        Recorder callback = new Recorder();
        DHHttpUtils.get(RuntimeEnvironment.getApplication(), base + "/get", params, callback);
        callback.await();
        assertTrue(callback.started);
        assertTrue(callback.success, callback.success.startsWith("GET "));
        // The helper is expected to add dhunion_version=2.64 to the query next to the caller's
        // params.
        assertTrue(callback.success.contains("dhunion_version=2.64"));
        assertTrue(callback.success.contains("channel=42"));
        // The package header is expected to carry the app's own package name.
        assertTrue(callback.success.contains("pkg=com.pelravex.project.x2"));
    }

    @Test
    public void postSendsAForm() throws Exception {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("name", "a b");
        Recorder callback = new Recorder();
        DHHttpUtils.post(RuntimeEnvironment.getApplication(), base + "/post", params, callback);
        callback.await();
        // A POST here has no query, so getRawQuery gives null and the echo begins "POST null
        // body=".
        assertTrue(callback.success, callback.success.startsWith("POST null body="));
        // Form encoding turns the space in "a b" into a plus.
        assertTrue(callback.success.contains("name=a+b"));
    }

    @Test
    public void serverErrorReachesOnFailure() throws Exception {
        Recorder callback = new Recorder();
        // Whatever the values 5 and 0 set, the first 500 must still reach onFailure with no
        // success.
        DHHttpUtils.get(RuntimeEnvironment.getApplication(), base + "/flaky", null, callback, 5, 0);
        callback.await();
        assertNull(callback.success);
        assertTrue(callback.failure, callback.failure.startsWith("500"));
    }

    @Test
    public void httpManagerRetriesOverTheResolvedAddressesWithTheHostHeader() throws Exception {
        String url = "http://localhost:" + server.getAddress().getPort() + "/flaky?q=a%2Fb";
        Recorder callback = new Recorder();
        HttpManager.get(url, new FinalHttp(), new AjaxParams(), callback);
        callback.await();
        assertTrue(callback.started);
        assertTrue(callback.success, callback.success.startsWith("GET q=a%2Fb"));
        assertTrue(callback.success, callback.success.contains("host=localhost "));
        // The first /flaky request got 500, so a success means at least one more request was made.
        assertTrue(requests.get() >= 2);
    }

    @Test
    public void noNetworkFailsAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the helper is expected to fail synchronously: a null return, the
        // failure text set, and no request reaching the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder callback = new Recorder();
        assertNull(DHHttpUtils.get(app, base + "/get", null, callback));
        assertEquals("-1 device has no active network", callback.failure);
        assertEquals(0, requests.get());
    }
}
