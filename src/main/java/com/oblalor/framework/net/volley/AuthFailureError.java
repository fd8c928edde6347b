package com.oblalor.framework.net.volley;

/**
 * 认证失败 (401/403), carrying the server's answer.
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
    /**
     * Keeps the server's answer to the refused request.
     */
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
