/*
 * Sends a POST with an empty parameter map to the base URL from JZUrlConfig. The version argument
 * is not included, and neither callback acts on the outcome.
 */
package com.oblalor.jianzhi.service.impl;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.config.JZUrlConfig;

import java.util.HashMap;
import java.util.Map;

public class AppManagerService extends BaseServiceImpl {

	public void checkVersionUpdate(String version) {
		String url = JZUrlConfig.httpUrl;
		Map<String, String> params = new HashMap<String, String>();

		// Routed through BaseServiceImpl's string-request path, so it gets that path's retry
		// policy and user-Agent header.
		requestByPost(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String url, final String response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(String url, VolleyError error) {

			}
		});
	}

}
