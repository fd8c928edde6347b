/*
 * Turns a request into a NetworkResponse by running it on the HttpStack and copying the status,
 * headers and whole body, then sorting by status: a success returns, 401 and 403 go to the
 * request's retry policy, and any other code throws. Socket time-outs also go to the retry policy,
 * while any other IO failure becomes a no-connection error. The loop repeats the whole exchange,
 * so it ends only by returning or by an exception, including one thrown from retry().
 */
package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.AuthFailureError;
import com.oblalor.framework.net.volley.Network;
import com.oblalor.framework.net.volley.NetworkResponse;
import com.oblalor.framework.net.volley.NoConnectionError;
import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.ServerError;
import com.oblalor.framework.net.volley.TimeoutError;
import com.oblalor.framework.net.volley.VolleyError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Network over an HttpStack: a 2xx answer is returned; 401/403 become AuthFailureError and other
 * statuses ServerError, both carrying the body; time-outs and auth failures are retried while the
 * request's retry policy allows.
 */
public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            try {
                HttpResponse httpResponse = mHttpStack.performRequest(request, new HashMap<String, String>());
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Headers are flattened into one map, so when a name repeats the last value wins.
                Map<String, String> headers = new HashMap<String, String>();
                for (Header header : httpResponse.getAllHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }
                NetworkResponse response = new NetworkResponse(statusCode,
                        EntityUtils.toByteArray(httpResponse.getEntity()), headers, false);
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    // If retry() returns normally, the loop sends the request again.
                    request.getRetryPolicy().retry(new AuthFailureError(response));
                } else if (statusCode < 200 || statusCode > 299) {
                    // Everything outside 200..299 lands here, including 1xx and 3xx codes; a 302
                    // or 304, for example, throws a ServerError that holds that body.
                    throw new ServerError(response);
                } else {
                    return response;
                }
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
        }
    }
}
