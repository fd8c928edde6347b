/*
 * Bridges a WebView page and native JSON-RPC handlers in both directions. Native requests and
 * responses go out through sendRpcStringToHtml5, which converts the JSON text with JsonRpcHelper
 * and loads the result into the WebView on the UI thread. The page calls the GJNativeAPI object
 * registered on the WebView. Its send method parses the text with parseRpcString, hands requests
 * to the JsonRpcServer and writes back the server's response, and hands responses to the
 * JsonRpcClient. Client and server are set through setters after construction and must be in place
 * before the page sends anything.
 */
package com.oblalor.jianzhi.rpc;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.oblalor.jianzhi.html5.db.LocalStorage;
import com.oblalor.jianzhi.utils.DLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责将JSON-RPC请求和响应转发到Server或Client
 * 
 * 1.这些请求和响应正由Server或Client发出，是一个规范化的JSON-RPC请求或响应的Object形式
 * 2.这些请求和响应正由HTML5页面发来，是一个规范化的JSON-RPC请求或响应的JSON字符串形式
 */
public class JsonRpcRouter {

	private WebView mWebView;
	private JsonRpcClient mRpcClient;
	private JsonRpcServer mRpcServer;

	public JsonRpcRouter(WebView webView) {
		mWebView = webView;
		// Both JavaScript objects are registered here in the constructor, so a page sees
		// GJNativeAPI and GJLocalStorage once it loads into this WebView after the router is
		// built.
		mWebView.addJavascriptInterface(new GJNativeAPI(), "GJNativeAPI");
		mWebView.addJavascriptInterface(new LocalStorage(), "GJLocalStorage");
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void setJsonRpcClient(JsonRpcClient rpcClient) {
		mRpcClient = rpcClient;
	}

	public JsonRpcClient getJsonRpcClient() {
		return mRpcClient;
	}

	public void setJsonRpcServer(JsonRpcServer rpcServer) {
		mRpcServer = rpcServer;
	}

	public JsonRpcServer getJsonRpcServer() {
		return mRpcServer;
	}

	public void sendRequestToHtml5(JsonRpcRequest req) {
		sendRpcStringToHtml5(req.getRpcString());
	}

	public void sendResponseToHtml5(JsonRpcResponse rsp) {
		sendRpcStringToHtml5(rsp.getRpcString());
	}

	public void sendRpcStringToHtml5(String rpcStr) {
		final String rpc = JsonRpcHelper.getRpcStrToJS(rpcStr);
		// loadUrl must run on the UI thread, so the call is posted; this lets the send methods be
		// called from any thread.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				DLog.d("html5-rpc", "--> " + rpc);
				mWebView.loadUrl(rpc);
			}
		});
	}

	/**
	 * 解析规范化的JSON-RPC字符串，返回解析好的JSON-RPC Object
	 */
	private Object parseRpcString(String rpcJson) {
		try {
			JSONObject jsonObject = new JSONObject(rpcJson);
			// Text whose jsonrpc value differs from JsonRpcRequest.DEFAULT_JSONRPC, or that is not
			// a JSON object, yields null, and the caller ignores it.
			String jsonrpc = jsonObject.optString("jsonrpc");
			if (JsonRpcRequest.DEFAULT_JSONRPC.equals(jsonrpc)) {
				String method = jsonObject.optString("method");
				// optString turns a missing id into an empty string and a numeric id such as 7
				// into "7", so ids are always compared as strings.
				String id = jsonObject.optString("id");
				if (!TextUtils.isEmpty(method)) {
					// method字段非空，说明是Request
					JsonRpcRequest request = new JsonRpcRequest();
					request.jsonrpc = jsonrpc;
					request.method = method;
					request.params = jsonObject.optJSONObject("params");
					request.id = id;
					return request;
				} else {
					// No method means a response; result and error are both read, and a missing
					// error object leaves rsp.error unset.
					JsonRpcResponse rsp = new JsonRpcResponse();
					rsp.jsonrpc = jsonrpc;
					rsp.result = jsonObject.optJSONObject("result");
					JSONObject error = jsonObject.optJSONObject("error");
					if (error != null) {
						rsp.error = new JsonRpcResponseError();
						rsp.error.code = error.optInt("code");
						rsp.error.message = error.optString("message");
						rsp.error.data = error.optJSONObject("data");
					}
					rsp.id = id;
					return rsp;
				}
			}
		} catch (Exception e) {
			if (DLog.DEBUG) {
				DLog.e("JsonRpc", e);
			}
		}
		return null;
	}

	/**
	 * HTML5页面通过WebView.addJavascriptInterface()方法调用的、Native代码需要实现的API
	 */
	public class GJNativeAPI {

		@JavascriptInterface
		public void send(final String rpcJson) {
			DLog.i("html5-rpc", "<-- " + rpcJson);
			// JavascriptInterface methods are called on a WebView background thread, so the
			// handling is posted to the UI thread.
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					// Messages that arrive after the hosting Activity has started finishing are
					// dropped without a reply.
					if (((mWebView.getContext() instanceof Activity) && ((Activity) mWebView.getContext()).isFinishing())) {
						return;
					}
					Object result = parseRpcString(rpcJson);
					if (result instanceof JsonRpcRequest) {
						JsonRpcRequest req = (JsonRpcRequest) result;

						JsonRpcResponse rsp = null;

						try {
							// A JsonRpcException from the server becomes an error response built
							// from the request that carries only the exception's code and no
							// message.
							rsp = mRpcServer.onReceiveCall(req);
						} catch (JsonRpcException e) {
							rsp = new JsonRpcResponse(req);
							JsonRpcResponseError error = new JsonRpcResponseError();
							error.code = e.getErrCode();
							rsp.error = error;
						}
						// A null response from the server means nothing is sent back to the page.
						if (rsp != null) {
							mRpcServer.writeResponse(rsp);
						}
					} else if (result instanceof JsonRpcResponse) {
						JsonRpcResponse rsp = (JsonRpcResponse) result;
						mRpcClient.onReceiveResponse(rsp);
					}
				}
			});
		}

		/**
		 * A message with an id gets a Method not found error, a message without an id is ignored,
		 * and text that is not JSON gets a Parse error with no id. Either reply goes through send,
		 * so it is parsed as a response and reaches the JsonRpcClient on a later pass of the UI
		 * thread, not the page.
		 */
		@JavascriptInterface
		public void _onMessage(final String message) {
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					if (((mWebView.getContext() instanceof Activity) && ((Activity) mWebView.getContext()).isFinishing())) {
						return;
					}
					try {
						JSONObject msgObj = new JSONObject(message);
						if (msgObj.has("id")) {
							JSONObject notFoundError = new JSONObject();
							try {
								notFoundError.put("jsonrpc", JsonRpcRequest.DEFAULT_JSONRPC);
								notFoundError.put("id", msgObj.optString("id"));
								JSONObject error = new JSONObject();
								error.put("code", JsonRpcResponseError.METHOD_NOT_FOUND);
								error.put("message", "Method not found");
								notFoundError.put("error", error);
							} catch (JSONException e) {
							}
							send(notFoundError.toString());
						}
					} catch (JSONException e) {
						JSONObject parseError = new JSONObject();
						try {
							parseError.put("jsonrpc", JsonRpcRequest.DEFAULT_JSONRPC);
							JSONObject error = new JSONObject();
							error.put("code", JsonRpcResponseError.PARSE_ERROR);
							error.put("message", "Parse error");
							parseError.put("error", error);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						send(parseError.toString());
					}
				}
			});
		}
	}
}
