/*
 * Error type for network failures, made with or without a cause.
 */
package com.oblalor.framework.net.volley;

/**
 * 网络错误
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
