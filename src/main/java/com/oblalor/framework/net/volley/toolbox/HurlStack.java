/*
 * Performs a request over HttpURLConnection and wraps the outcome as an Apache HttpResponse for
 * BasicNetwork. It merges the request's headers with the extra ones, sets the method, timeouts and
 * body, then copies the status, reason, body stream and headers into a BasicHttpResponse. The body
 * is left as an open stream for the caller to read.
 */
package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.AuthFailureError;
import com.oblalor.framework.net.volley.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * HttpStack over HttpURLConnection; the request's timeout is its retry policy's current one.
 */
public class HurlStack implements HttpStack {
    /**
     * The request's method number indexes this array, so 0..3 map to GET, POST, PUT and DELETE,
     * and any other value throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (request.getHeaders() != null) {
            headers.putAll(request.getHeaders());
        }
        // These are added after the request's own headers, so an extra header replaces a request
        // header of the same name.
        headers.putAll(additionalHeaders);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Connecting and reading each get the full limit.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setRequestMethod(METHODS[request.getMethod()]);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            if (request.getBodyContentType() != null) {
                // addRequestProperty appends, so a Content-Type already set from the headers stays
                // alongside this one.
                connection.addRequestProperty("Content-Type", request.getBodyContentType());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int responseCode = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1),
                responseCode, connection.getResponseMessage());
        BasicHttpEntity entity = new BasicHttpEntity();
        // For codes 400 and up, HttpURLConnection throws from getInputStream, so the error stream
        // is read instead; it can be null when there is no body, hence the empty stream.
        InputStream content = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        entity.setContent(content != null ? content : new ByteArrayInputStream(new byte[0]));
        // This is -1 when the server sent no length.
        entity.setContentLength(connection.getContentLength());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, which is skipped here; for
            // repeated names only the first value is kept.
            if (header.getKey() != null) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        return response;
    }
}
