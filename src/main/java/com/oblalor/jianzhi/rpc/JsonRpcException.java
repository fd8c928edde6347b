/*
 * Checked exception holding a JSON-RPC error code, with its message taken from that code's default
 * text.
 */
package com.oblalor.jianzhi.rpc;

public class JsonRpcException extends Exception {
    private static final long serialVersionUID = 1932289676521177227L;
    
	private int mErrCode = 0;

	public JsonRpcException(int errCode) {
		super(JsonRpcResponseError.getDefaultMessage(errCode));
		mErrCode = errCode;
	}

	public int getErrCode() {
		return mErrCode;
	}
}
