/*
 * Answers page requests by calling a public method of the same name on this object through
 * reflection. A subclass adds an RPC by declaring a public method that takes a JsonRpcRequest and
 * returns a JSONObject. The returned object becomes the response's result, or its error when it
 * carries is_error, and writeResponse sends it back through the router. Activity, router, host and
 * fragment listener are injected with setters.
 */
package com.oblalor.jianzhi.rpc.base;

import android.app.Activity;
import android.content.Intent;

import com.oblalor.jianzhi.rpc.JsonRpcException;
import com.oblalor.jianzhi.rpc.JsonRpcRequest;
import com.oblalor.jianzhi.rpc.JsonRpcResponse;
import com.oblalor.jianzhi.rpc.JsonRpcResponseError;
import com.oblalor.jianzhi.rpc.JsonRpcRouter;
import com.oblalor.jianzhi.rpc.JsonRpcServer;
import com.oblalor.jianzhi.rpc.listener.FragmentHostListner;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonRpcServer implements JsonRpcServer {

	public Activity mActivity;
	protected HostActivity mHostActivity;
	protected JsonRpcRouter mRpcRouter;
	protected FragmentHostListner mFragmentHostListener;

	public FragmentHostListner getFragmentHostListener() {
		return mFragmentHostListener;
	}

	public void setFragmentHostListener(FragmentHostListner fragmentHostListener) {
		this.mFragmentHostListener = fragmentHostListener;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setJsonRpcRouter(JsonRpcRouter rpcRouter) {
		mRpcRouter = rpcRouter;
	}

	public void setHostActivity(HostActivity hostActivity) {
		mHostActivity = hostActivity;
	}

	/**
	 * Lookup failures of any kind, including a wrong return type, are reported as
	 * METHOD_NOT_FOUND.
	 */
	@Override
	public JsonRpcResponse onReceiveCall(JsonRpcRequest req)
			throws JsonRpcException {
		Method method;
		try {
			method = this.getClass().getMethod(req.method, JsonRpcRequest.class);
			if (method.getReturnType() != JSONObject.class) {
				throw new JsonRpcException(JsonRpcResponseError.METHOD_NOT_FOUND);
			}
		} catch (Exception e) {
			throw new JsonRpcException(JsonRpcResponseError.METHOD_NOT_FOUND);
		}
		// A request without params gets an empty object, so methods can read params without a null
		// check.
		if (req.params == null) {
			req.params = new JSONObject();
		}
		if (!(req.params instanceof JSONObject)) {
			throw new JsonRpcException(JsonRpcResponseError.INVALID_PARAMS);
		}
		JSONObject result = null;
		try {
			Object obj = method.invoke(this, req);
			if (obj != null) {
				result = (JSONObject) obj;
			}
		} catch (Exception e) {
			// invoke wraps whatever the method threw, so getCause is the original exception: a
			// JSONException becomes INVALID_PARAMS and anything else becomes INTERNAL_ERROR.
			if (e.getCause() instanceof JSONException) {
				throw new JsonRpcException(JsonRpcResponseError.INVALID_PARAMS);
			}
			throw new JsonRpcException(JsonRpcResponseError.INTERNAL_ERROR);
		}
		JsonRpcResponse rsp = null;

		// A method that returns null yields a null response, and the router then sends nothing.
		if (result != null) {
			// Response返回结果中是否包含is_error
			if (result.has("is_error")) {
				// is_error is removed and the remaining fields fill the error; for example
				// {"is_error":true,"code":-1,"message":"x"} becomes an error with code -1 and
				// message "x" and no result.
				result.remove("is_error");
				rsp = new JsonRpcResponse(req);
				JsonRpcResponseError error = new JsonRpcResponseError();
				error.code = result.optInt("code");
				error.message = result.optString("message");
				error.data = result.optJSONObject("data");
				rsp.error = error;
			} else {
				// method的执行结果正常，也要发送response
				rsp = new JsonRpcResponse(req);
				rsp.result = result;
			}
		}

		return rsp;
	}

	@Override
	public void writeResponse(JsonRpcResponse rsp) {
		mRpcRouter.sendResponseToHtml5(rsp);
	}

	/**
	 * The host activity's onActivityResult, handed on; true when the server used it.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * A share to channelName, asked for by req, is done; subclasses tell the page.
	 */
	protected void onShareClick(JsonRpcRequest req, String channelName) {
	}

	/**
	 * Callbacks into the hosting activity, reached through mHostActivity, for title and city-page
	 * changes.
	 */
	public interface HostActivity {

		public void onUpdateTitleForJs(String title);

		public void onUpdateTitleForJs(String action, String icon, String text, JSONObject data);

		public void openCityPage();

		public void closeCityPage();

	}
}
