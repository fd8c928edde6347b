package com.oblalor.jianzhi.kerkeeapi;

import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.activity.tab.Tab2Fragment;
import com.oblalor.jianzhi.utils.DLog;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.browser.KCJSBridge;
import com.kercer.kerkee.webview.KCWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class KCListModels
{
    public static void getOptions(KCWebView aWebView, KCArgList aArgList)
    {
        // The callback id comes from the page and is passed back unchanged so the bridge can route
        // the reply.
        String cb = (String) aArgList.getArgValue("callbackId");
        MainTabActivity activity = (MainTabActivity) aWebView.getContext();
        if (activity != null)
        {
            // The cast assumes the current tab is Tab2Fragment; any other tab throws
            // ClassCastException here.
            Tab2Fragment tab2Fragment = (Tab2Fragment) activity.getCurrentFragment();
            if (tab2Fragment != null)
            {
                JSONObject json = null;
                try
                {
                    DLog.d("KCListModels.getOptions", tab2Fragment.getOptionsJson());
                    // If the options string is not valid JSON, json stays null and the page
                    // callback still fires, with a null result.
                    json = new JSONObject(tab2Fragment.getOptionsJson());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                KCJSBridge.callbackJS(aWebView, cb, json);
            }
        }
    }
}
