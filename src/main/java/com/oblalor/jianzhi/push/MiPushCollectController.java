/*
 * Reports a device's push token to a server, and reports when a push message opens the app, each
 * as a signed form POST. requestCollectPushRegId stores the token, device id and version in static
 * fields, so bindUser and unBindUser can resend the registration later with a new user id or "-1".
 * Before the first such call those saved fields are still null. Each request builds a field map,
 * signs it with SignHelper.getTokens on the push-SDK branch, appends the result as a sign query
 * parameter and posts the same fields. Responses are only logged.
 */
package com.oblalor.jianzhi.push;

import android.util.Log;

import com.oblalor.jianzhi.config.JZUrlConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MiPushCollectController {
	/**
	 * Created on the first getInstance call; the private constructor leaves getInstance as the
	 * only way to get one.
	 */
	public static MiPushCollectController instance;
    
    public enum EEnvironment{
    	TEST,WEB6,RELEASE
    }
	/**
	 * AppID value sent with every registration.
	 */
	private static final String APP_ID_B = "9";
	public enum AppId{
		clientB,clientC
	}
	/**
	 * Platform value sent in both the registration and the launch requests.
	 */
	private static final String PLATFORM = "2";
	private AppId appId;
	
	/**
	 * Static, so the most recently registered values are shared by every caller and reused by
	 * bindUser and unBindUser.
	 */
	private static String sToken;
	private static String sDeviceId;
	private static String sVersion;
	
	private MiPushCollectController() {
	}
	public static MiPushCollectController getInstance(){
		if(instance == null){
			instance = new MiPushCollectController();
		}
		return instance;
	}
	
	private String getRegUrl(){
		return JZUrlConfig.httpUrl + "/api/v1/client/bindDevToken";
	}
	
	private String getLaunchUrl(){
		return JZUrlConfig.httpUrl + "/api/v1/client/bindDevToken";
	}
	
   
    public void bindUser(String userId) {
       requestCollectPushRegId(sToken, sDeviceId, userId, sVersion);
    }
    public void unBindUser() {
        requestCollectPushRegId(sToken, sDeviceId, "-1", sVersion);
    }
    
    public void requestCollectPushRegId(String token, String deviceId,
            String userId, String version) {
        // A null or empty user id becomes "-1", the same value unBindUser sends.
        if (userId == null || userId.equals("")) {
            userId = "-1";
        }
        // Saved before the request goes out, whether or not it later succeeds.
        sToken = token;
        sDeviceId = deviceId;
        sVersion = version;

        Map<String, String> post = new HashMap<String, String>();

        post.put("AppID", APP_ID_B);
        post.put("UserID", userId);
        post.put("DeviceID", deviceId);
        post.put("Token", token);
        post.put("Platform", PLATFORM);
        post.put("Version", version);
        // Signs exactly the map that is posted, plus any query parameters in the URL; true selects
        // the SEED and SEED1 branch of SignHelper.
        String tokens = SignHelper.getTokens(getRegUrl(),
                new HashMap<String, String>(), post, true);

        // The separator depends on whether the URL already has a query: a URL without "?" gets
        // "?sign=" followed by the signature.
        String url = getRegUrl() + (getRegUrl().contains("?") ? "&" : "?")
                + "sign=" + tokens;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        for (String key : post.keySet()) {
            params.add(key, post.get(key));

        }
        // The request is asynchronous, so this method returns before any result, and the outcome
        // reaches only the log.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String body = null;
                try {
                    // UTF-8 is always supported, so this decode of a non-null body never reaches
                    // the catch.
                    body = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                Log.d(MiPushCollectController.class.getSimpleName(),
                        "reg request success, result: " + body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                String body = null;
                try {
                    // Catches any Exception, including the one thrown when a failure arrives with
                    // a null body; body then stays null and is logged as such.
                    body = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(MiPushCollectController.class.getSimpleName(),
                        "reg request fail, result: " + body);
            }
        });
    }
    

    /**
     * 当用户点击推送消息唤醒程序时，调用此接口上报给推送后台。
     * @param msgId 推送消息的id。
     */
    public void requestCollectPushLaunch(String msgId) {
        // The launch report carries only the message id and the platform, signed the same way as a
        // registration.
        Map<String, String> post = new HashMap<String, String>();
        {
            post.put("ID", msgId);
        }
        post.put("Platform", PLATFORM);
        String tokens = SignHelper.getTokens(getLaunchUrl(), new HashMap<String, String>(),
                post, true);
        String url = getLaunchUrl()
                + (getLaunchUrl().contains("?") ? "&" : "?") + "sign=" + tokens;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        for (String key : post.keySet()) {
            params.add(key, post.get(key));
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(MiPushCollectController.class.getSimpleName(), "launch success");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(MiPushCollectController.class.getSimpleName(), "launch fail");
            }
        });
    }
}
