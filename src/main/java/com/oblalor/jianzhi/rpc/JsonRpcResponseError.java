/*
 * Error payload of a response, with the standard JSON-RPC 2.0 error codes and their default
 * messages.
 */
package com.oblalor.jianzhi.rpc;

import org.json.JSONObject;

public class JsonRpcResponseError {
	public final static int PARSE_ERROR = -32700;
	public final static int INVALID_REQUEST = -32600;
	public final static int METHOD_NOT_FOUND = -32601;
	public final static int INVALID_PARAMS = -32602;
	public final static int INTERNAL_ERROR = -32603;
	public int code;
	public String message;
	public JSONObject data;

	public static String getDefaultMessage(int code) {
		String message;
		switch (code) {
		case PARSE_ERROR:
			message = "Parse error";
			break;
		case INVALID_REQUEST:
			message = "Invalid Request";
			break;
		case METHOD_NOT_FOUND:
			message = "Method not found";
			break;
		case INVALID_PARAMS:
			message = "Invalid params";
			break;
		case INTERNAL_ERROR:
			message = "Internal error";
			break;
		// Any code not listed, for example -32000, maps to Server error.
		default:
			message = "Server error";
			break;
		}
		return message;
	}
}
