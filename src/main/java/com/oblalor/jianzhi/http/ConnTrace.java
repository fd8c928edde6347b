package com.oblalor.jianzhi.http;

import com.oblalor.framework.net.volley.Request;
import com.oblalor.jianzhi.http.network.Response;

/**
 * Class for tracing api's request and server's response
 * 
 */
public class ConnTrace{
    /**
     * Request and response are paired so one exchange can be traced; both fields stay null until
     * set.
     */
    public Request<String> request;
    public Response response;
}
