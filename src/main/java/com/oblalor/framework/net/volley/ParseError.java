/*
 * Error type for responses that could not be parsed, optionally with a cause.
 */
package com.oblalor.framework.net.volley;

/**
 * 服务器的响应无法解析
 */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
