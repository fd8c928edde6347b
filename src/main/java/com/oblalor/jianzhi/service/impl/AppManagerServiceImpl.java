package com.oblalor.jianzhi.service.impl;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.UpdateInfo;

import java.util.HashMap;
import java.util.Map;

public class AppManagerServiceImpl extends BaseServiceImpl implements
com.oblalor.jianzhi.service.AppManagerService {
	/**
	 * Lazily created single instance, shared through getInstance.
	 */
	private static AppManagerServiceImpl mAppManagerServiceImpl;
	private AppManagerServiceImpl() {
	}
	
	public static com.oblalor.jianzhi.service.AppManagerService getInstance(){
		// Locks on the interface class so only one instance is ever built, even when threads race.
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
		// The version argument is not put into params, so the body is always empty.
		String url = JZUrlConfig.httpUrl+"/api/v1/client/upgrade";
		Map<String, String> params = new HashMap<String, String>();
		
		requestByPost(url, params,  new Response.Listener<String>() {
			@Override
			public void onResponse(String url,
					final String response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(String url, VolleyError error) {
				// Only failures reach the caller; the success callback calls no listener.
				errorListener.onErrorResponse(url, error);
			}
		});
		
	}

}
