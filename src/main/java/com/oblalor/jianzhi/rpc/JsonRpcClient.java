/*
 * Client contract: sends calls to the page and receives their responses.
 */
package com.oblalor.jianzhi.rpc;

public interface JsonRpcClient {
	/**
	 * 客户端接收rpc响应的入口
	 */
	public void onReceiveResponse(JsonRpcResponse rsp);

	public void sendCall(JsonRpcRequest req);
}
