/*
 * Serves the web page's request for job details. getDetailData reads a callback id and a job id
 * from the bridge arguments and asks the shared JobService for the details. It sends the result,
 * or an empty string on any failure, back to the page through KCJSBridge.callbackJS.
 */
package com.oblalor.jianzhi.kerkeeapi;

import android.text.TextUtils;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.service.JobService;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.browser.KCJSBridge;
import com.kercer.kerkee.webview.KCWebView;

import org.json.JSONObject;

public class KCApiJob {

    /**
     * Obtained once when the class loads and shared by every call.
     */
    public static JobService service = (JobService) ServiceFactory.getService(ServiceFactory.JOB_SERVICE);

    /**
     * 通过职位ID获取详情数据
     * 
     * @param aWebView
     *            WebView
     * @param aArgList
     *            存放参数的ArgList
     */
    public static void getDetailData(final KCWebView aWebView,
            final KCArgList aArgList) {

        // 从aArgList中提取回调函数名.
        final String callbackId = (String) aArgList.getArgValue("callbackId");

        // 1.从参数中获取职位ID
        String jobId = aArgList.getArgValueString("jobId");

        // An empty or missing job id answers the page at once with "", and no request is made.
        if (TextUtils.isEmpty(jobId)) {
            KCJSBridge.callbackJS(aWebView, callbackId, "");
            return;
        }
        // 2.获取详细数据
        service.getJobDetail(jobId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(String tag, JSONObject data) {
                KCJSBridge.callbackJS(aWebView, callbackId, data);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(String tag, VolleyError error) {
                // A failed request sends the same "" as a missing id, so the page cannot tell the
                // two cases apart.
                KCJSBridge.callbackJS(aWebView, callbackId, "");

            }
        });
    }

}
