/*
 * A mutable holder for a JSON-RPC request that serializes itself to a JSON string.
 * responseListener stays local and is never serialized.
 */
package com.oblalor.jianzhi.rpc;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcRequest {
	public static final String DEFAULT_JSONRPC = "2.0";

	public String jsonrpc = DEFAULT_JSONRPC;
	public String id;
	public String method;
	public JSONObject params;
	public JsonRpcResponseListener responseListener;

	public JsonRpcRequest() {

	}

	/**
	 * 把结构封装成一个json string
	 * <p/>
	 * {<br/>
	 * "jsonrpc":"2.0",<br/>
	 * "method":"xxx",<br/>
	 * "params":{},<br/>
	 * "id":"xxxx"<br/>
	 * }
	 */
	public String getRpcString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jsonrpc", jsonrpc);
			jsonObject.put("method", method);

			if (params != null) {
				jsonObject.put("params", params);
			}
			// An empty or null id leaves the id field out, so an id-less request serializes as
			// jsonrpc, method and params only.
			if (!TextUtils.isEmpty(id))
				jsonObject.put("id", id);
		} catch (JSONException e) {
		}

		// A JSONException is ignored, so the string holds whatever fields were added before it.
		return jsonObject.toString();
	}

}
