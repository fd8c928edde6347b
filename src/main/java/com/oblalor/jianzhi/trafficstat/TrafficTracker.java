/*
 * Records one HTTP exchange as byte chunks for traffic statistics, rebuilding header text in
 * HTTP/1.1 form so the counted sizes resemble the bytes on the wire. Callbacks append to one
 * buffer and OR in flags for the kinds of data it holds. flush wraps the buffer, the flags and
 * this tracker in a Traffic, passes it to TrafficStats.getInstance().addTraffic and starts over.
 * mState enforces the order onSendRequest, optional onSendData, onReceiveResponse, optional
 * onReceiveData, then onComplete.
 */
package com.oblalor.jianzhi.trafficstat;

import android.text.TextUtils;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.utils.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TrafficTracker {

    /**
     * A chunk that pushes the buffer past this size is kept whole, so one record can exceed 10240
     * bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 10; // 每10k flush一次

    // 统计跟踪的编号，全局唯一
    private static long autoNO = System.currentTimeMillis();

    // request
    public String url;
    public String method;
    public List<NameValuePair> requestHeaders;

    // response
    public int statusCode;
    public String statusMessage;
    public List<NameValuePair> responseHeaders;

    public int networkType;
    public long trackNO;

    // data
    private byte[] mBuffer = new byte[0];

    // state
    private int mDataType;
    /**
     * Each check only compares against a minimum, and each callback overwrites this value rather
     * than raising it.
     */
    private int mState;
    private static final int STATE_REQUEST_SENDED = 1;
    private static final int STATE_REQUEST_BODY_SENDED = 2;
    private static final int STATE_RESPONSE_RECEIVED = 3;
    private static final int STATE_RESPONSE_BODY_RECEIVED = 4;

    /**
     * The counter starts at class-load time in milliseconds, and the class lock gives concurrent
     * constructors distinct numbers; for example, two trackers built in a row get N and N+1.
     */
    public TrafficTracker() {
        networkType = TrafficStats.getCurrentNetworkType();
        synchronized (TrafficTracker.class) {
            trackNO = autoNO++;
        }
    }

    //发送请求
    public void onSendRequest(String url, List<NameValuePair> requestHeaders, String method) {
        // No state check here: this is the entry point, and url, method and headers must be stored
        // before getRequestHeaderData reads them.
        this.url = url;
        this.requestHeaders = requestHeaders;
        this.method = method;
        mDataType |= Traffic.DATA_TYPE_REQUEST_HEADER;
        byte[] data = getRequestHeaderData();
        if (bufferData(data)) {
            flush();
        }
        mState = STATE_REQUEST_SENDED;
    }

    public void onSendData(byte[] data) {
        if (mState < STATE_REQUEST_SENDED) {
            throw new IllegalStateException("you must call onSendRequest() first!");
        }
        mDataType |= Traffic.DATA_TYPE_REQUEST_BODY;
        if (bufferData(data)) {
            flush();
        }
        mState = STATE_REQUEST_BODY_SENDED;
    }

    //接收响应
    public void onReceiveResponse(int statusCode, String statusMessage, List<NameValuePair> responseHeaders) {
        if (mState < STATE_REQUEST_SENDED) {
            throw new IllegalStateException("you must call onSendRequest() first!");
        }
        // flush previous data
        flush();

        // The flush above keeps request and response bytes in separate records, and it queues a
        // record even when the buffer is already empty.
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.responseHeaders = responseHeaders;
        mDataType |= Traffic.DATA_TYPE_RESPONSE_HEADER;
        byte[] data = getResponseHeaderData();
        if (bufferData(data)) {
            flush();
        }
        mState = STATE_RESPONSE_RECEIVED;
    }

    public void onReceiveData(byte[] data) {
        if (mState < STATE_RESPONSE_RECEIVED) {
            throw new IllegalStateException("you must call onReceiveResponse() first!");
        }
        mDataType |= Traffic.DATA_TYPE_RESPONSE_BODY;
        if (bufferData(data)) {
            flush();
        }
        mState = STATE_RESPONSE_BODY_RECEIVED;
    }

    public void onComplete() {
        // Unlike a direct flush, nothing is queued when the buffer is empty.
        if (mBuffer.length > 0) {
            flush();
        }
    }

    public void flush() {
        Traffic traffic = new Traffic();
        traffic.data = mBuffer;
        traffic.dataType = mDataType;
        traffic.tracker = this;
        TrafficStats.getInstance().addTraffic(traffic);
        // A new array replaces the old one instead of clearing it, so the queued Traffic keeps its
        // bytes; mDataType resets so each record's flags describe only its own data.
        mBuffer = new byte[0];
        mDataType = 0;
    }

    private boolean bufferData(byte[] data) {
        // Copies into a fresh array on each call; for example, 8000 buffered bytes plus a
        // 3000-byte chunk give 11000 bytes and return true, so the caller flushes.
        byte[] tmp = new byte[mBuffer.length + data.length];
        System.arraycopy(mBuffer, 0, tmp, 0, mBuffer.length);
        System.arraycopy(data, 0, tmp, mBuffer.length, data.length);
        mBuffer = tmp;
        return mBuffer.length >= BUFFER_SIZE;
    }

    private byte[] getRequestHeaderData() {
        byte[] bytes = null;
        try {
            int index = url.indexOf("//");
            int index2 = url.indexOf("/", index + 2);
            String host = url.substring(index + 2, index2 == -1 ? url.length() : index2);
            String path = index2 == -1 ? "/" : url.substring(index2);
            StringBuilder buf = new StringBuilder();
            buf.append(method).append(" ").append(path).append(" HTTP/1.1").append("\r\n");
            if (requestHeaders != null) {
                for (NameValuePair nv : requestHeaders) {
                    buf.append(nv.name).append(": ").append(nv.value).append("\r\n");
                }
            }
            buf.append("User-Agent: ").append(JZAppConfig.systemUserAgent).append("\r\n");
            buf.append("Connection: ").append("Keep-Alive\r\n");
            buf.append("Host: ").append(host).append("\r\n\r\n");
            bytes = buf.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        return bytes;
    }

    private byte[] getResponseHeaderData() {
        byte[] bytes = null;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append("HTTP/1.1 ").append(statusCode).append(" ").append(statusMessage).append("\r\n");
            if (responseHeaders != null) {
                for (NameValuePair nv : responseHeaders) {
                    // Headers with an empty or null name, and names starting with X-Android-, are
                    // left out of the recorded size.
                    if (!TextUtils.isEmpty(nv.name) && !nv.name.startsWith("X-Android-")) {
                        buf.append(nv.name).append(": ").append(nv.value).append("\r\n");
                    }
                }
            }
            buf.append("\r\n");
            bytes = buf.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        return bytes;
    }

}
