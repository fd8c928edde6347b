package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.AuthFailureError;
import com.oblalor.framework.net.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 网络堆栈抽象接口.
 */
public interface HttpStack {
    /**
     * 发出请求
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
}
