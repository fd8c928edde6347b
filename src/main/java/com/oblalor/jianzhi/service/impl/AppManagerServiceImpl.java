/*
 * Implements the version-update check as a lazily created singleton. The version is posted to the
 * upgrade endpoint. On success the raw body is stored in shared preferences before
 * UpdateInfo.parseGJUpdateInfo parses it for the listener. Failures are forwarded unchanged.
 */
package com.oblalor.jianzhi.service.impl;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.UpdateInfo;
import com.oblalor.jianzhi.utils.Constants;
import com.oblalor.jianzhi.utils.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

public class AppManagerServiceImpl extends BaseServiceImpl implements
com.oblalor.jianzhi.service.AppManagerService {
	private static AppManagerServiceImpl mAppManagerServiceImpl;
	private AppManagerServiceImpl() {
	}
	
	public static com.oblalor.jianzhi.service.AppManagerService getInstance(){
		// Locks on the interface's Class object rather than this class, so creation is serialized
		// with any other code that uses that lock; each call takes the lock, even after the
		// instance exists.
		synchronized (com.oblalor.jianzhi.service.AppManagerService.class) {
			if (mAppManagerServiceImpl == null) {
				mAppManagerServiceImpl = new AppManagerServiceImpl();
			}
			return mAppManagerServiceImpl;
		}

	}
	
	@SuppressWarnings("unused")
	private static final String TAG = AppManagerServiceImpl.class
			.getSimpleName();
	
	@Override
	public void checkVersionUpdate(String version,final Response.Listener<UpdateInfo> listener,
			final Response.ErrorListener errorListener) {
		String url = JZUrlConfig.httpUrl+"/api/v1/client/upgrade";
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", version);
		
		requestByPost(url, params,  new Response.Listener<String>() {
			@Override
			public void onResponse(String url,
					final String response) {
				// kept as it came, for the web pages' checkUpdate and update
				SharedPrefManager.getInstance().getSharedPreferences().edit()
						.putString(Constants.PrefKey.GJ_Update_Info, response).commit();
				// commit() writes synchronously first, so the stored copy exists before the
				// listener sees the parsed result.
				listener.onResponse(url, UpdateInfo.parseGJUpdateInfo(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(String url, VolleyError error) {
				errorListener.onErrorResponse(url, error);
			}
		});
		
	}

}
