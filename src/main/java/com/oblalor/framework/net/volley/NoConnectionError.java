package com.oblalor.framework.net.volley;

/**
 * Indicates that there was no connection when performing a Volley request.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    /**
     * Passes the underlying failure on to NetworkError as the reason.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
