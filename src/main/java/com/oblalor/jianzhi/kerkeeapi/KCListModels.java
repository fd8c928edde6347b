/*
 * Native handlers behind the page's listModules object. getOptions sends back the current list
 * fragment's option JSON, and getJobs turns an options JSON object into a string query, loads jobs
 * through the job service and answers asynchronously. Both handlers read the callback id from the
 * argument list and reply through KCJSBridge.callbackJS.
 */
package com.oblalor.jianzhi.kerkeeapi;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.activity.tab.Tab2Fragment;
import com.oblalor.jianzhi.domain.Job;
import com.oblalor.jianzhi.domain.Page;
import com.oblalor.jianzhi.service.JobService;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.google.gson.Gson;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.browser.KCJSBridge;
import com.kercer.kerkee.webview.KCWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KCListModels
{
    /**
     * The WebView's context must be a MainTabActivity whose current fragment is a Tab2Fragment, or
     * the casts throw ClassCastException. If either is null, no callback is sent.
     */
    public static void getOptions(KCWebView aWebView, KCArgList aArgList)
    {
        String cb = (String) aArgList.getArgValue("callbackId");
        MainTabActivity activity = (MainTabActivity) aWebView.getContext();
        if (activity != null)
        {
            Tab2Fragment tab2Fragment = (Tab2Fragment) activity.getCurrentFragment();
            if (tab2Fragment != null)
            {
                JSONObject json = null;
                try
                {
                    DLog.d("KCListModels.getOptions", tab2Fragment.getOptionsJson());
                    // If the options string does not parse, the exception is printed and json
                    // stays null, so the page's callback receives null.
                    json = new JSONObject(tab2Fragment.getOptionsJson());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                KCJSBridge.callbackJS(aWebView, cb, json);
            }
        }
    }

    /**
     * listModules.getJobs({options, callbackId}): the jobs matching the options (as getOptions gives
     * them), answered with the page of jobs as a JSON string; a failed load answers "{}".
     */
    public static void getJobs(final KCWebView aWebView, KCArgList aArgList) throws JSONException
    {
        final String cb = aArgList.getArgValueString("callbackId");
        // options arrives as a JSON string; text that does not parse throws JSONException out of
        // this handler before any request is made.
        JSONObject options = new JSONObject(aArgList.getArgValueString("options"));
        Map<String, String> query = new HashMap<String, String>();
        // Each value is read with getString, which on Android coerces it to text, e.g. {"page":2}
        // puts page -> "2" into the query.
        for (Iterator<String> it = options.keys(); it.hasNext();)
        {
            String key = it.next();
            query.put(key, options.getString(key));
        }
        ((JobService) ServiceFactory.getService(ServiceFactory.JOB_SERVICE)).getJobs(query, new Response.Listener<Page<Job>>()
        {
            @Override
            public void onResponse(String url, Page<Job> page)
            {
                // Gson serialises the whole Page, with its fields, into one JSON string for the
                // callback.
                KCJSBridge.callbackJS(aWebView, cb, new Gson().toJson(page));
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(String url, VolleyError error)
            {
                KCJSBridge.callbackJS(aWebView, cb, "{}");
            }
        });
    }
}
