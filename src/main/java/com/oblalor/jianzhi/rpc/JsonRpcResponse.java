/*
 * Holds one JSON-RPC response and serializes it. The constructor that takes a request copies its
 * jsonrpc and id so the reply pairs with its call.
 */
package com.oblalor.jianzhi.rpc;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcResponse {
	public String jsonrpc = JsonRpcRequest.DEFAULT_JSONRPC;
	public String id;
	public JSONObject result;
	public JsonRpcResponseError error;

	public JsonRpcResponse() {

	}
	
    public JsonRpcResponse(JsonRpcRequest req) {
        if (req != null) {
            jsonrpc = req.jsonrpc;
            id = req.id;
        }
    }	

	/**
	 * 把结构封装成一个json string
	 * <p/>
	 * {<br/>
	 * "jsonrpc":"2.0",<br/>
	 * "result":{}<br/>
	 * || <br/>
	 * "error":{}<br/>
	 * "id":"xxxx"<br/>
	 * }
	 */
	public String getRpcString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jsonrpc", jsonrpc);
			// result takes precedence over error: when both are set, only result is written, and
			// when neither is set, both keys are absent.
			if (result != null) {
				jsonObject.put("result", result);
			} else if (error != null) {
				JSONObject errorJsonObject = new JSONObject();
				errorJsonObject.put("code", error.code);

				String errorMessage = null;
				// A null message falls back to the standard text for the code; for example, -32602
				// gives Invalid params.
				if (error.message == null) {
					errorMessage = JsonRpcResponseError.getDefaultMessage(error.code);
				} else {
					errorMessage = error.message;
				}
				errorJsonObject.put("message", errorMessage);
				errorJsonObject.put("data", error.data);

				jsonObject.put("error", errorJsonObject);
			}
			jsonObject.put("id", id);
		} catch (JSONException e) {
		}

		return jsonObject.toString();
	}
}
