/*
 * Signals an error in talking to the server, optionally carrying the network response.
 */
package com.oblalor.framework.net.volley;

/**
 * 与服务器的交互中出错
 */
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
