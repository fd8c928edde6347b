package com.oblalor.framework.net.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblalor.framework.net.volley.toolbox.StringRequest;
import com.oblalor.framework.net.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    /**
     * Shared across the server's handler threads, hence atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final AtomicReference<Object> result = new AtomicReference<Object>();
    private final RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    private final HttpServer server;

    public RequestQueueTest() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                String path = x.getRequestURI().getPath();
                int hit = hits.incrementAndGet();
                // Only the first hit stalls, so a retry, which is hit 2, answers at once; an
                // interrupted sleep returns without sending any response.
                if (path.equals("/slow") && hit == 1) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (path.equals("/cached")) {
                    x.getResponseHeaders().set("Cache-Control", "max-age=60");
                }
                byte[] body = (path.equals("/missing") ? "没有" : "answer " + hit).getBytes("utf-8");
                // The length given is the byte count of the UTF-8 body, so the multi-byte 404 body
                // is sent in full.
                x.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                x.getResponseBody().write(body);
                x.close();
            }
        });
        // A cached thread pool lets a retry be handled while the first /slow exchange is still
        // sleeping; with the default single dispatcher thread the retry would wait behind it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        queue.stop();
        server.stop(0);
    }

    /**
     * Both listeners write into result, so send() sees either the string or the VolleyError.
     */
    private StringRequest get(String path) {
        return new StringRequest("http://127.0.0.1:" + server.getAddress().getPort() + path,
                (url, response) -> result.set(response), (url, error) -> result.set(error));
    }

    private Object send(Request<?> request) throws InterruptedException {
        queue.add(request);
        // At most 250 rounds of about 20 ms, about five seconds, which is longer than the three
        // second stall on /slow.
        for (int i = 0; i < 250 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.getAndSet(null);
    }

    @Test
    public void anErrorStatusBecomesServerErrorWithTheBody() throws Exception {
        VolleyError error = (VolleyError) send(get("/missing"));
        assertTrue(error instanceof ServerError);
        assertEquals(404, error.networkResponse.statusCode);
        assertEquals("没有", new String(error.networkResponse.data, "utf-8"));
    }

    @Test
    public void aTimeOutIsRetriedByThePolicyThenReported() throws Exception {
        StringRequest retried = get("/slow");
        // With a 1000 ms timeout and one retry, the first attempt times out against the three
        // second stall and the retry is hit 2, so the answer reads "answer 2".
        retried.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1f));
        assertEquals("answer 2", send(retried));

        // Resetting the counter makes the next /slow request hit 1 again, so it stalls.
        hits.set(0);
        StringRequest once = get("/slow");
        // With no retries the single timed-out attempt is reported to the error listener as a
        // TimeoutError.
        once.setRetryPolicy(new DefaultRetryPolicy(1000, 0, 1f));
        assertTrue(send(once) instanceof TimeoutError);
    }

    @Test
    public void aCancelledRequestReachesNoListener() throws Exception {
        AtomicReference<Object> cancelled = new AtomicReference<Object>();
        StringRequest request = new StringRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/plain",
                (url, response) -> cancelled.set(response), (url, error) -> cancelled.set(error));
        request.setTag("page");
        queue.add(request);
        // Cancelled by tag right after being queued; the untagged request that follows is awaited,
        // then 200 ms and another looper drain give any stray delivery time to arrive before
        // checking that the cancelled listener saw nothing.
        queue.cancelAll("page");
        assertTrue(send(get("/plain")) instanceof String);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cancelled.get());
    }

    @Test
    public void aFreshCachedAnswerIsServedWithoutTheNetwork() throws Exception {
        // The first fetch is hit 1 with max-age 60; the second is served from cache and still
        // reads "answer 1", while setShouldCache(false) forces the network and gets hit 2.
        assertEquals("answer 1", send(get("/cached")));
        assertEquals("answer 1", send(get("/cached")));
        StringRequest uncached = get("/cached");
        uncached.setShouldCache(false);
        assertEquals("answer 2", send(uncached));
    }
}
