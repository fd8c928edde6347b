/*
 * Holds the result of one HTTP call: a status code, headers and a body stream, filled in directly
 * by code in the same package. Negative codes mark local failures, such as no connection or a
 * timeout, rather than HTTP statuses. isSuccessful and getFriendlyErrMsg both classify the code.
 */
package com.oblalor.jianzhi.http.network;

import com.oblalor.jianzhi.utils.NameValuePair;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class Response {
    public final static int STATUS_CONNECTION_UNAVAILABLE = -1;
    public final static int STATUS_CONNECTION_TIMEOUT = -2;
    public final static int STATUS_UNKNOWN_ERROR = -3;

    int mStatusCode;
    ArrayList<NameValuePair> mHeaders;
    InputStream mInputStream;

    public int getStatusCode() {
        return mStatusCode;
    }

    public ArrayList<NameValuePair> getHeaders() {
        return mHeaders;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    /**
     * Only 200, 201, 204 and 206 count as success; redirects and every other code return false.
     */
    public boolean isSuccessful() {
        return mStatusCode == HttpURLConnection.HTTP_OK
                || mStatusCode == HttpURLConnection.HTTP_CREATED
                || mStatusCode == HttpURLConnection.HTTP_NO_CONTENT
                || mStatusCode == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * The conditions are checked in order: the three local failure codes first, then 400–499 gives
     * the invalid-request text, then 500–599 gives the server-unavailable text. Example: 404
     * yields the invalid-request message and 503 the server message. 200, 302 and anything from
     * 600 up yield "".
     */
    public String getFriendlyErrMsg() {
        return mStatusCode == STATUS_CONNECTION_UNAVAILABLE ? "请求失败，当前网络不可用"
                : mStatusCode == STATUS_CONNECTION_TIMEOUT ? "请求超时，请稍后再试"
                        : mStatusCode == STATUS_UNKNOWN_ERROR ? "请求发生异常，请稍后再试"
                                : mStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                                        && mStatusCode < HttpURLConnection.HTTP_INTERNAL_ERROR ? "无效的请求，请稍后再试"
                                        : mStatusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR
                                                && mStatusCode < 600 ? "服务器暂时不可用，请稍后再试"
                                                : "";
    }

}
