/*
 * Handles page requests: onReceiveCall answers or throws, and writeResponse delivers the answer.
 */
package com.oblalor.jianzhi.rpc;

public interface JsonRpcServer {

	public JsonRpcResponse onReceiveCall(JsonRpcRequest req)
			throws JsonRpcException;

	public void writeResponse(JsonRpcResponse rsp);
}
