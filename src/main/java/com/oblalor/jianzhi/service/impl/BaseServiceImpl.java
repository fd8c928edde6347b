/*
 * Base for the service classes: builds HTTP requests and adds them to the request queue obtained
 * from MyVolley. There are two families: JSONObject bodies sent through MyJsonRequest, and string
 * parameter maps sent through SimpleStringRequest. The GET, POST and PUT helpers only choose the
 * method and delegate to request. Both families give each request a 5000 ms timeout with one
 * retry, tag it with the concrete subclass's simple name and apply any headers from
 * getHeadersForRequest. getErrorMessage turns a failed request into text for the user.
 */
package com.oblalor.jianzhi.service.impl;

import android.text.TextUtils;

import com.oblalor.framework.net.volley.DefaultRetryPolicy;
import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.RequestQueue;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.http.MyJsonRequest;
import com.oblalor.jianzhi.http.SimpleStringRequest;
import com.oblalor.jianzhi.service.BaseService;
import com.oblalor.jianzhi.utils.MyVolley;
import com.oblalor.jianzhi.utils.NetworkUtil;

import java.util.Map;

import org.json.JSONObject;

public class BaseServiceImpl implements BaseService{

	/**
	 * Initialized with each instance; every request from the service goes onto this one queue.
	 */
	protected RequestQueue mVolleyQueue = MyVolley.getRequestQueue();

	protected void requestByGet(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		request(Request.Method.GET, url, jsonRequest, listener, errorListener);
	}

	protected void requestByPost(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		request(Request.Method.POST, url, jsonRequest, listener, errorListener);
	}

	protected void requestByPut(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		request(Request.Method.PUT, url, jsonRequest, listener, errorListener);
	}

	protected void request(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		MyJsonRequest jsonObjectRequest = new MyJsonRequest(method, url,
				jsonRequest, listener, errorListener);
		// 5000 ms initial timeout and at most one retry, with the default backoff multiplier.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
    			5000, 1,
    			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag is the runtime subclass name, e.g. "CityServiceImpl", so all requests from one
		// service share one tag value.
		jsonObjectRequest.setTag(this.getClass().getSimpleName());
		jsonObjectRequest.setPriority(Request.Priority.NORMAL);
		Map<String, String> headers = getHeadersForRequest();
		// The base hook returns null, so headers are added only when a subclass overrides it.
		if (headers != null) {
			jsonObjectRequest.addHeaders(headers);
		}
		mVolleyQueue.add(jsonObjectRequest);
	}

	protected void requestByGet(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		request(Request.Method.GET, url, params, listener, errorListener);
	}
	/**
	 * The only string entry point that lets a caller turn response caching on; the shorter string
	 * overloads pass false.
	 */
	protected void requestByGet(String url, Map<String, String> params,boolean shouldCache,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		request(Request.Method.GET, url, params,shouldCache, listener, errorListener);
	}

	protected void requestByPost(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		request(Request.Method.POST, url, params, listener, errorListener);
	}

	protected void requestByPut(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		request(Request.Method.PUT, url, params, listener, errorListener);
	}

	protected void request(int method, String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		request(method, url, params,false, listener, errorListener);
	}
	protected void request(int method, String url, Map<String, String> params,boolean shouldCache,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		SimpleStringRequest simpleStringRequest = new SimpleStringRequest(
				method, url, params, listener, errorListener);
		simpleStringRequest.setShouldCache(shouldCache);
		simpleStringRequest.setRetryPolicy(new DefaultRetryPolicy(
    			5000, 1,
    			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		simpleStringRequest.setTag(this.getClass().getSimpleName());
		simpleStringRequest.setPriority(Request.Priority.NORMAL);
		
		Map<String, String> headers = getHeadersForRequest();
		if (headers != null) {
			simpleStringRequest.addHeaders(headers);
		}
		// Only string requests get this header, and it is added after the subclass headers.
		// versionName V and versionCode C give "DouMi/VBuildCode/C", with no separator before
		// BuildCode.
		simpleStringRequest.addHeaders("user-Agent", "DouMi/"
				+ JZAppConfig.versionName + "BuildCode/" + JZAppConfig.versionCode);
		mVolleyQueue.add(simpleStringRequest);
	}

	protected Map<String, String> getHeadersForRequest() {
		return null;
	}

	/**
	 * Returns "" for a null error. With no network response, the text depends on connectivity: the
	 * connect_net_error resource when no network is available, otherwise "请求失败".
	 */
	protected String getErrorMessage(VolleyError error) {
		String errorMessage = "";
		if (error != null) {
			if (error.networkResponse == null) {
				if (!NetworkUtil.isNetworkAvailable(JZApplication.instance)) {
					errorMessage = JZApplication.instance.getResources().getString(R.string.connect_net_error);
				} else {
					errorMessage = "请求失败";
				}
			} else {
				String data;
				// Any decoding or JSON failure, including a missing "message" or "code" key,
				// leaves the result as "".
				try {
					data = new String(error.networkResponse.data, "utf-8");
					JSONObject jsonObject = new JSONObject(data);
					String message = jsonObject.getString("message").trim();
					String errorCode = jsonObject.getString("code");
					// Code "-1" overrides the server text, e.g. {"code":"-1","message":"x"} yields
					// "请求失败"; an empty trimmed message gets the same fallback.
					if ("-1".equals(errorCode)) {
						message =  "请求失败";
					}
					if (TextUtils.isEmpty(message)){
						message =  "请求失败";
					}
					errorMessage = message;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return errorMessage;
	}
}
