/*
 * Lazily created singleton that fetches list filter options with a cacheable GET and turns the
 * body into one Filter with Gson. Both listeners are optional: each is null-checked, so a null
 * listener just drops that outcome. Malformed JSON becomes a ParseError.
 */
package com.oblalor.jianzhi.service.impl;

import android.net.Uri;

import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.Filter;
import com.oblalor.jianzhi.service.FilterService;
import com.oblalor.jianzhi.utils.DLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FilterServiceImpl extends BaseServiceImpl implements
		FilterService {

	private static FilterServiceImpl mFilterServiceImpl;

	private FilterServiceImpl() {
	}

	public static FilterServiceImpl getInstance() {
		synchronized (FilterServiceImpl.class) {
			if (mFilterServiceImpl == null) {
				mFilterServiceImpl = new FilterServiceImpl();
			}
			return mFilterServiceImpl;
		}

	}

	@SuppressWarnings("unused")
	private static final String TAG = FilterServiceImpl.class.getSimpleName();

	@Override
	public void getFilters(final Response.Listener<Filter> listener,
			final Response.ErrorListener errorListener) {
		String url = JZUrlConfig.httpUrl + "/api/v1/client/list/options";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// shouldCache true lets repeat requests be answered from the queue cache, as
		// CityServiceImpl's district lookup does.
		requestByGet(builder.toString(), null, true, new Response.Listener<String>() {
			@Override
			public void onResponse(String url, String response) {
				try {
					Gson gson = new Gson();
					// Filter is not generic, so this TypeToken yields the same type as
					// Filter.class.
					Type type = new TypeToken<Filter>() {
					}.getType();
					Filter filter = gson.fromJson(response, type);
					if (listener != null) {
						listener.onResponse(url, filter);
					}
				} catch (JsonSyntaxException e) {
					ParseError error = new ParseError();
					if (errorListener != null) {
						errorListener.onErrorResponse(url, error);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(String url, VolleyError error) {
				if (errorListener != null) {
					errorListener.onErrorResponse(url, error);
					// Logged only inside the null check, so errors go unlogged when no
					// errorListener was given.
					DLog.d(TAG, error.toString());
				}
			}
		});
	}
}
