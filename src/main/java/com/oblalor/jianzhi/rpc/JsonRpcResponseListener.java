/*
 * Callback a request carries to receive its matching response.
 */
package com.oblalor.jianzhi.rpc;

public interface JsonRpcResponseListener {
  public void onResponse(JsonRpcResponse rsp);
}
