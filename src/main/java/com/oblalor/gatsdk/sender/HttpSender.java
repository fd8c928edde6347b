/*
 * Posts already-encoded byte arrays to URLs from GatSDKConfig and turns the server's JSON reply
 * into a boolean. Every send goes through sendRecord. It uses one static DefaultHttpClient,
 * created on first use with 15-second connect and read timeouts, a user agent naming the SDK
 * version and host package, and a retry handler. releaseHttpClient shuts that client's connection
 * manager down and clears the field, so the next send builds a fresh client.
 */
package com.oblalor.gatsdk.sender;

import com.oblalor.gatsdk.GatSDKConfig;
import com.oblalor.gatsdk.collector.PackageCollector;
import com.oblalor.gatsdk.util.BLog;
import com.oblalor.gatsdk.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpSender {
	private static DefaultHttpClient mHttpClient;
	private static String mUserAgent;
	private static String hexString = "0123456789ABCDEF";

	private static String getUserAgent() {
		// Built once and cached, so later changes to the package values never reach the header.
		if (mUserAgent == null) {
			// 约定UA用来标识SDK版本
			mUserAgent = "gatSDK/" + GatSDKConfig.VERSION + " (" + PackageCollector.getPkgName() + " " + PackageCollector.getVN() + ")";
		}
		return mUserAgent;
	}

	protected static DefaultHttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			HttpParams hps = mHttpClient.getParams();
			hps.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			hps.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			hps.setParameter(CoreProtocolPNames.USER_AGENT, getUserAgent());
			mHttpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
				@Override
				public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
					// executionCount counts the attempts made so far, so an IOException is retried
					// after the first and second attempts, and a third failure ends the call.
					if (executionCount > 2) {
						return false;
					}
					return true;
				}
			});
		}
		return mHttpClient;
	}

	public static void releaseHttpClient() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}

	public static boolean sendCrashRecord(byte[] record) {
		return sendRecord(GatSDKConfig.URL_CRASH_ADD, record);
	}
	
	public static boolean sendSyncRecord(byte[] record) {
		BLog.v("sendSyncRecord.......");
		return sendRecord(GatSDKConfig.URL_SYNC, record);
	}


	public static boolean sendRecord(String url, byte[] record) {
		BLog.v("send json:to   " + url + "  size="+record.length);
		boolean result = false;
		try {
			HttpPost post = new HttpPost(url);
			// "Connection: close" keeps each upload on its own connection instead of reusing it.
			post.addHeader("Connection", "close");
			post.addHeader("Content-Type","application/octet-stream");
			post.addHeader("Content-Encoding", "gzip");
            ByteArrayEntity bae = new ByteArrayEntity(record);
            post.setEntity(bae);
			BLog.v("the post is:  "+post.toString());
			HttpResponse response = getHttpClient().execute(post);
			HttpEntity he = response.getEntity();
			if (he != null) {
				InputStream is = he.getContent();
				String responseJson = CommonUtil.stream2String(is);
				BLog.v("Upload success"+responseJson.length());
				is.close();
				JSONObject resultJSON = new JSONObject(responseJson);
				// A reply without errNo, or with a non-integer errNo, throws here and is caught
				// below, leaving the result false.
				int resultNo = (Integer) resultJSON.get("errNo");
				BLog.v("resultNo=="+resultNo);
				// Only errNo 0 counts as success. Codes 1, 2, 3 and -1 are logged, any other code
				// passes without a log, and a reply with no entity never reaches this switch; all
				// of these return false.
				switch (resultNo) {
				case 0:
					BLog.v("Upload success");
					result = true;
					break;
				case 1:
					BLog.v("Undecode error!");
					result = false;
					break;
				case 2:
					BLog.v("Params error!");
					result = false;
					break;
				case 3:
					BLog.v("Database error!");
					result = false;
					break;
				case -1:
					BLog.v("System error!");
					result = false;
					break;
				}
			}
		} catch (Exception e) {
            BLog.e("sendRecord fail. Exception", e);
        } catch (OutOfMemoryError e) {
            BLog.e("sendRecord fail. OutOfMemoryError", e);
        }
		return result;
	}
}
