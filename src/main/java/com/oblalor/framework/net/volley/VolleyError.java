/*
 * Exception for failed volley requests. Only the NetworkResponse constructor sets the response
 * field; the other four leave it null and pass the message and/or cause on to Exception.
 */
package com.oblalor.framework.net.volley;

/**
 * Volley异常基类; networkResponse is the server's answer when there was one.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    /**
     * Null unless the NetworkResponse constructor was used, so readers must check it before use.
     */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
