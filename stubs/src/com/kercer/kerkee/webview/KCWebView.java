// Stand-in for kerkee's KCWebView: a WebView with script on and the bridge object KCJSBridge.JS_INTERFACE.
package com.kercer.kerkee.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kercer.kerkee.browser.KCJSBridge;

public class KCWebView extends WebView {

    public KCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public KCWebView(Context context, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        super(context);
        init();
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
    }

    /** The scroll-width hint means nothing to the platform WebView, so it is not used. */
    public KCWebView(Context context, boolean limitsScrollWidth) {
        super(context);
        init();
    }

    public KCWebView(Context context) {
        super(context);
        init();
    }

    public KCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new KCWebViewClient());
        addJavascriptInterface(new KCJSBridge(this), KCJSBridge.JS_INTERFACE);
    }

    public KCWebPath getWebPath() {
        return new KCWebPath(getContext());
    }
}
