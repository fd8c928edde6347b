package com.oblalor.jianzhi.kerkeeapi;

import android.widget.Toast;

import com.oblalor.jianzhi.widget.DefaultWebView;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.webview.KCWebView;

/**
 * The page's "widget" object: toasts, and the call a page makes once its data is in.
 */
public class KCApiWidget {

    public static void toast(KCWebView aWebView, KCArgList aArgList) {
        // A call without "info" shows nothing.
        String info = aArgList.getArgValueString("info");
        if (info != null) {
            Toast.makeText(aWebView.getContext(), info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * widget.onDataDownloadFinished(): the page has shown its data (ends Tab2's pull to refresh,
     * lets job detail show its bottom bar).
     */
    public static void onDataDownloadFinished(KCWebView aWebView, KCArgList aArgList) {
        // Web views of any other type ignore the call.
        if (aWebView instanceof DefaultWebView) {
            ((DefaultWebView) aWebView).onDataDownloadFinished(aWebView, aWebView.getUrl());
        }
    }
}
