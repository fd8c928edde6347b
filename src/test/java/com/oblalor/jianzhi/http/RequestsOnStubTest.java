/*
 * Sends the framework's Volley-style requests through a real RequestQueue to the BackendStub and
 * waits for the listeners. Both listeners write into one AtomicReference, so each test clears it
 * before a new request. await then polls it, running the main looper between checks. The second
 * test checks that a 401 reply reaches the error listener as an AuthFailureError, together with
 * the request URL and the raw body.
 */
package com.oblalor.jianzhi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblalor.framework.net.volley.AuthFailureError;
import com.oblalor.framework.net.volley.RequestQueue;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.net.volley.toolbox.Volley;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class RequestsOnStubTest {
    /**
     * Each test instance gets its own stub server and queue; tearDown stops both.
     */
    private final BackendStub stub = BackendStub.start(0);
    private final RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    /**
     * Holds whatever the last listener received, either a response or a VolleyError; null means
     * nothing has arrived yet.
     */
    private final AtomicReference<Object> result = new AtomicReference<Object>();

    @After
    public void tearDown() {
        queue.stop();
        stub.stop();
    }

    /**
     * Gives up quietly after 500 rounds of 20 ms, about 10 seconds; the caller's assertions then
     * fail on the null.
     */
    static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            // Each round runs the tasks queued on the main looper before sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Generic, so the same recording listener serves both JSON and string requests.
     */
    private <T> Response.Listener<T> onResponse() {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(String url, T response) {
                result.set(response);
            }
        };
    }

    private final Response.ErrorListener onError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(String url, VolleyError error) {
            result.set(error);
        }
    };

    @Test
    public void jsonAndStringRequestsGetTheServersAnswers() throws Exception {
        // The first argument is the method in Volley's numbering (1 for POST, 0 for GET). This
        // request posts a JSON body, and the string requests below use GET without params and POST
        // with a form map.
        queue.add(new MyJsonRequest(1, stub.url() + "/api/v1/client/mobilecode",
                new JSONObject().put("mobile", "13800138000"), this.<JSONObject>onResponse(), onError));
        await(result);
        // The result is used as the failure message, so an unexpected VolleyError shows its cause.
        assertTrue(result.get().toString(), result.get() instanceof JSONObject);

        // Cleared so that await waits for this request's answer rather than returning the previous
        // one.
        result.set(null);
        queue.add(new SimpleStringRequest(0, stub.url() + "/api/v1/client/citys", null,
                this.<String>onResponse(), onError));
        await(result);
        assertTrue(result.get().toString().contains("\"name\":\"北京\""));

        result.set(null);
        queue.add(new SimpleStringRequest(1, stub.url() + "/api/v1/client/upgrade",
                Collections.singletonMap("version", "9.9"), this.<String>onResponse(), onError));
        await(result);
        assertTrue(result.get().toString(), result.get().toString().contains("\"Status\":0"));
    }

    @Test
    public void a4xxAnswerReachesTheErrorListenerWithItsBody() throws Exception {
        String url = stub.url() + "/api/v1/client/callstatus/1001";
        final AtomicReference<String> errorUrl = new AtomicReference<String>();
        queue.add(new MyJsonRequest(1, url, null, this.<JSONObject>onResponse(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                errorUrl.set(url);
                result.set(error);
            }
        }));
        await(result);
        VolleyError error = (VolleyError) result.get();
        assertTrue(error instanceof AuthFailureError);
        assertEquals(url, errorUrl.get());
        // The status and body stay available on networkResponse even though the request failed.
        assertEquals(401, error.networkResponse.statusCode);
        assertEquals("请先登录", new JSONObject(new String(error.networkResponse.data, "utf-8")).getString("message"));
    }
}
