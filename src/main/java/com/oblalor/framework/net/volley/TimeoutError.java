package com.oblalor.framework.net.volley;

/**
 * Indicates that the server did not respond to a request before timeout.
 */
public class TimeoutError extends VolleyError {
}
