/*
 * Checks that DownloadManager retries a failed download. A JDK HttpServer on an ephemeral local
 * port answers the first request with 503 and no body, and the second with the 6-byte body. The
 * task's completion callback hands back its final state through a latch. The expected checksum is
 * taken from a local file with the same bytes, so only the served body can match it.
 */
package com.galtenor.assetsonly.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadRetryTest {

    @Test
    public void aFailedAttemptIsRetriedAndTheTaskFinishes() throws Exception {
        final byte[] body = "module".getBytes("UTF-8");
        final AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the first request fails, the second is answered
        server.createContext("/", exchange -> {
            // The counter is shared by all requests, so only request 1 gets 503; a length of -1
            // makes sendResponseHeaders send no body.
            boolean first = requests.incrementAndGet() == 1;
            exchange.sendResponseHeaders(first ? 503 : 200, first ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(first ? new byte[0] : body);
            }
        });
        server.start();
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "module.src");
        Files.write(source.toPath(), body);
        final CountDownLatch finished = new CountDownLatch(1);
        // A one-element array so the callback lambda can hand back t.state.
        final int[] state = new int[1];
        File save = new File(RuntimeEnvironment.getApplication().getCacheDir(), "module.dload");
        DownloadTask task = new DownloadTask("retry", "http://127.0.0.1:" + server.getAddress().getPort() + "/module",
                BaseUtil.getFileMd5(source.getPath()), save.getPath(), t -> {
                    state[0] = t.state;
                    finished.countDown();
                }, null);
        DownloadManager.getInstance().enqueue(task, RuntimeEnvironment.getApplication());
        // Fails if the callback has not run within 10 seconds; the task must end in state 4 after
        // exactly two requests.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        server.stop(0);
        assertEquals(4, state[0]);
        assertEquals(2, requests.get());
    }
}
