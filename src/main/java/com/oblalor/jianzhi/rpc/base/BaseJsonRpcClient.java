/*
 * Sends native requests to the page and matches the page's responses back to them by id. sendCall
 * records each request in mPendingRequests before routing it. onReceiveResponse removes the
 * matching entry and runs its listener on the activity's UI thread, so setActivity and
 * setJsonRpcRouter must be called first.
 */
package com.oblalor.jianzhi.rpc.base;

import android.app.Activity;

import com.oblalor.jianzhi.rpc.JsonRpcClient;
import com.oblalor.jianzhi.rpc.JsonRpcRequest;
import com.oblalor.jianzhi.rpc.JsonRpcResponse;
import com.oblalor.jianzhi.rpc.JsonRpcRouter;

import java.util.ArrayList;

public class BaseJsonRpcClient implements JsonRpcClient {
	
	/**
	 * Seeded from the clock when the class loads; with a seed of 1000, ids would be "1000", then
	 * "1001".
	 */
	private static long sAutoId = System.currentTimeMillis();

	protected Activity mActivity;
	protected JsonRpcRouter mRpcRouter;
	/**
	 * 当前正在等待Response响应的所有请求
	 */
	protected ArrayList<JsonRpcRequest> mPendingRequests = new ArrayList<JsonRpcRequest>();

	/**
	 * 产生跟JsonRpc请求相关的唯一id
	 */
	public static synchronized String createUniqueId() {
		return String.valueOf(sAutoId++);
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setJsonRpcRouter(JsonRpcRouter rpcRouter) {
		mRpcRouter = rpcRouter;
	}

	@Override
	public void sendCall(JsonRpcRequest req) {
		// The request is added before sending, so a response that arrives at once still finds it.
		synchronized (this) {
			mPendingRequests.add(req);
		}
		mRpcRouter.sendRequestToHtml5(req);
	}

	@Override
	public void onReceiveResponse(final JsonRpcResponse rsp) {
		// Responses with an unknown id, or whose request has no listener, are dropped.
		final JsonRpcRequest req = removePendingRequestById(rsp.id);
		if (req != null && req.responseListener != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					req.responseListener.onResponse(rsp);
				}
			});
		}
	}

	/**
	 * Removes only the first request with this id; a null id matches none.
	 */
	private synchronized JsonRpcRequest removePendingRequestById(String id) {
		if (id != null) {
			for (int i = 0; i < mPendingRequests.size(); i++) {
				JsonRpcRequest req = mPendingRequests.get(i);
				if (id.equals(req.id)) {
					return mPendingRequests.remove(i);
				}
			}
		}
		return null;
	}
}
