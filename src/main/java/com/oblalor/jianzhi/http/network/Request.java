/*
 * Describes one HTTP call before it is sent: the URL, method, headers, parameters, an optional raw
 * body, files to upload, a path for saving the response, a listener, a priority and a tag. Callers
 * fill it through the setters and add methods, and code in the same package reads it back through
 * the getters plus isDoOutput, getParamString and getPostBody. getPostBody prefers an explicit
 * body and otherwise encodes the parameters. It uses JSON only for a POST or PUT whose first
 * non-empty Content-Type header is exactly application/json, and URL form encoding in every other
 * case. cancel only raises a flag that isCanceled reports.
 */
package com.oblalor.jianzhi.http.network;

import android.text.TextUtils;

import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 请求对象
 * 
 */
public class Request {

    public enum Priority {
        /** 后台进程 */
        BACKGROUND,
        /** 前台进程但当前页面未引用 */
        RESOURCE,
        /** 前台进程且当前页面引用 */
        FOREGROUND
    }

    public final static String GET = "GET";
    public final static String POST = "POST";
    public final static String PUT = "PUT";
    public final static String DELETE = "DELETE";

    private String mUrl;
    /**
     * Defaults to GET, for which isDoOutput is false, so parameters are always URL-encoded unless
     * the method is changed to POST or PUT.
     */
    private String mMethod = GET;
    private Object mTag; // 任务标识
    /**
     * When non-empty, this text is returned by getPostBody as is, and mParams is ignored for the
     * body.
     */
    private String mPostBody; // 自定义 post 主体
    /**
     * Duplicates are kept in insertion order; getParamString looks only at the first Content-Type
     * entry with a non-empty value.
     */
    private ArrayList<NameValuePair> mHeaders = new ArrayList<NameValuePair>();
    private ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();
    private ArrayList<UploadFile> mUploadFiles = new ArrayList<UploadFile>();
    private String mResponseSavePath; // 服务端响应结果保存路径
    /**
     * volatile, so a cancel() call on one thread is seen by a thread polling isCanceled().
     */
    private volatile boolean mCanceled;
    private ResponseListener mResponseListener;
    private Priority mPriority = Priority.FOREGROUND;

    public Request() {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public void addHeader(String key, String value) {
        mHeaders.add(new NameValuePair(key, value));
    }

    public void addParam(String key, String value) {
        mParams.add(new NameValuePair(key, value));
    }

    public void addUploadFile(UploadFile uploadFile) {
        mUploadFiles.add(uploadFile);
    }

    public void setPostBody(String postBody) {
        mPostBody = postBody;
    }

    /**
     * 设置服务端响应结果保存路径
     * 
     * @param path
     */
    public void setResponseSavePath(String path) {
        mResponseSavePath = path;
    }

    /**
     * 设置响应监听器
     * 
     * @param listener
     */
    public void setResponseListener(ResponseListener listener) {
        mResponseListener = listener;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    public void cancel() {
        mCanceled = true;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    /**
     * Returns the live list, so changes made by the caller alter this request.
     */
    public ArrayList<NameValuePair> getHeaders() {
        return mHeaders;
    }

    public ArrayList<NameValuePair> getParams() {
        return mParams;
    }

    public ArrayList<UploadFile> getUploadFiles() {
        return mUploadFiles;
    }

    public String getResponseSavePath() {
        return mResponseSavePath;
    }

    public ResponseListener getResponseListener() {
        return mResponseListener;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Only POST and PUT count as sending a body; GET and DELETE return false.
     */
    boolean isDoOutput() {
        return POST.equals(mMethod) || PUT.equals(mMethod);
    }

    String getParamString() throws UnsupportedEncodingException {
        if (mParams.size() > 0) {
            // 判断参数编码方式（URLEncoder/JsonEncoder）
            boolean bJsonEncode = false;
            if (isDoOutput()) {
                for (NameValuePair header : mHeaders) {
                    // The header name must match "Content-Type" exactly, including case, and the
                    // value must equal "application/json" exactly. A value such as
                    // "application/json; charset=utf-8" therefore leads to URL encoding.
                    if (header.name.equals("Content-Type")
                            && !TextUtils.isEmpty(header.value)) {
                        bJsonEncode = header.value.equals("application/json");
                        break;
                    }
                }
            }
            // With no parameters, the method returns "" without looking at the headers.
            return bJsonEncode ? getJsonEncodedParams() : getUrlEncodedParams();
        } else {
            return "";
        }
    }

    String getPostBody() throws UnsupportedEncodingException {
        // Example: with no post body set and params a=1, b=2 on a GET, this returns "a=1&b=2".
        return !TextUtils.isEmpty(mPostBody) ? mPostBody : getParamString();
    }

    private String getUrlEncodedParams() throws UnsupportedEncodingException {
        StringBuilder params = new StringBuilder();
        for (NameValuePair param : mParams) {
            String encodedValue = "";
            // A null value is written as an empty value, giving "name=".
            if(param.value != null) {
            	encodedValue = URLEncoder.encode(param.value, "utf-8");
            }
            // Example: params q="x y" and n=null produce "q=x+y&n=&" here, because URLEncoder
            // turns a space into '+'.
            params.append(URLEncoder.encode(param.name, "utf-8")).append("=").append(encodedValue)
                    .append("&");
        }
        if (params.length() > 0) {
            // Drops the trailing '&' left by the loop, so "q=x+y&n=&" becomes "q=x+y&n=".
            params.deleteCharAt(params.length() - 1);
        }
        return params.toString();
    }

    private String getJsonEncodedParams() {
        try {
            JSONObject json = new JSONObject();
            for (NameValuePair param : mParams) {
                // For duplicate names, a later value replaces an earlier one in the JSON object.
                json.put(param.name, param.value);
            }

            return json.toString();
        } catch (Exception e) {
            // Any failure is logged and turned into an empty string, so the request is sent with
            // an empty encoded body.
            DLog.e("network", e);

            return "";
        }
    }

}
