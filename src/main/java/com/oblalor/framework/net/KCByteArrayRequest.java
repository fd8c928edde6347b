/*
 * Request whose response body reaches a listener as raw bytes, together with the request URL. The
 * post body can take one of three forms: a String, sent as UTF-8; a PostMap, whose HttpEntity
 * supplies the bytes and the content type; or a Map, handed to the base class as parameters.
 * getParams, getBodyContentType and getBody each choose among these forms by checking the field
 * types.
 */
package com.oblalor.framework.net;

import com.oblalor.framework.net.volley.AuthFailureError;
import com.oblalor.framework.net.volley.NetworkResponse;
import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class KCByteArrayRequest extends Request<byte[]>{
    private Object mPostBody = null;
    private Response.Listener<byte[]> mListener;
    
    private HttpEntity httpEntity = null;
    
    /**
     * Leaves mListener null, so responses to a request built this way are dropped in
     * deliverResponse.
     */
    public KCByteArrayRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
    
    public KCByteArrayRequest(String url, int method, Object postBody, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        this(method, url, errorListener);
        mPostBody = postBody;
        mListener = listener;
        // The entity of a PostMap is captured once here and takes priority over the map and
        // base-class paths from then on.
        if(mPostBody != null && mPostBody instanceof PostMap){  
            httpEntity = ((PostMap)mPostBody).getEntity();
        } 
    }
    
    @Override
    protected Map<String, String> getParams(String url)
            throws AuthFailureError {
        // A Map body is used only when there is no entity. The unchecked cast requires String keys
        // and String values.
        if(httpEntity == null && mPostBody != null &&mPostBody instanceof Map<?, ?>){
            return  ((Map<String, String>) mPostBody);
        }
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // A null or empty map is replaced by a fresh HashMap so callers can add headers. A
        // non-empty map is returned as it is.
        if(headers == null || headers.equals(Collections.emptyMap())){
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    @Override
    public String getBodyContentType(){
        return httpEntity != null?httpEntity.getContentType().getValue():null;
    }
    
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        // An empty String gives a null body. An encoding failure falls through to the entity or
        // base-class path below.
        if(mPostBody!= null && mPostBody instanceof String){
            String    strBody= (String) mPostBody;
            if(strBody.length() == 0) return body;
            try {
                return strBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if(httpEntity != null){
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try {
                // If the write fails the method returns null rather than partial bytes.
                httpEntity.writeTo(content);
            } catch (IOException e) {
                e.printStackTrace();
                return body;
            }
            body = content.toByteArray();
        }else{
            body =  super.getBody();
        }
      
        return body;
    }
    
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The bytes are passed through unchanged, with cache metadata parsed from the response
        // headers.
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }
    
    @Override
    protected void deliverResponse(byte[] response) {
        if (mListener != null) {
            mListener.onResponse(getUrl(),response);
        }
    }
    
    public void stop(){
        
    }
    
}
