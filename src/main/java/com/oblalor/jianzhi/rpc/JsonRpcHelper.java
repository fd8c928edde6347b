/*
 * Builds the javascript: URL that delivers an RPC string to the page, and creates responses that
 * copy jsonrpc and id from a request. The string is escaped so it can sit inside a single-quoted
 * JavaScript literal.
 */
package com.oblalor.jianzhi.rpc;

import org.json.JSONObject;

public class JsonRpcHelper {
	public static String getRpcStrToJS(String rpcStr) {
		String escaped = escapeJsString(rpcStr);
		// Calls onMessage when the page defines it and otherwise falls back to _onMessage, passing
		// the same escaped text.
		return "javascript:window.GJNativeAPI.onMessage ? window.GJNativeAPI.onMessage('" + escaped
		    + "') : window.GJNativeAPI._onMessage('" + escaped + "')";
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == 0x7f || c == '\\' || c == '\'' || c == '"' || c == '%'
					|| c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static JsonRpcResponse getJsonRpcResponse(JsonRpcRequest req, JSONObject result) {
	    JsonRpcResponse rsp = getJsonRpcResponseFromRequest(req);
		rsp.result = result;
		return rsp;
	}

	public static JsonRpcResponse getJsonRpcResponseWithError(JsonRpcRequest req, int code,
			String message, JSONObject data) {
	    JsonRpcResponse rsp = getJsonRpcResponseFromRequest(req);
		JsonRpcResponseError error = new JsonRpcResponseError();
		error.code = code;
		error.message = message;
		error.data = data;

		rsp.error = error;
		return rsp;
	}
	
    private static JsonRpcResponse getJsonRpcResponseFromRequest(JsonRpcRequest req) {
        JsonRpcResponse rsp = new JsonRpcResponse();
        // A null request yields a response with the default jsonrpc version and no id.
        if (req != null) {
            rsp.jsonrpc = req.jsonrpc;
            rsp.id = req.id;
        }
        return rsp;
    }
}
