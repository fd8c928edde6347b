// Stand-in for kerkee's KCJSCompileExecutor: runs script in the page and hands back its JSON value.
package com.kercer.kerkee.bridge;

import android.webkit.ValueCallback;

import com.kercer.kerkee.webview.KCWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KCJSCompileExecutor {

    public static void compileJS(KCWebView webView, String js, final KCReturnCallback callback) {
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Object result = null;
                try {
                    result = new JSONTokener(value).nextValue();
                } catch (Exception e) {
                    // not JSON: reported below as an error
                }
                if (result instanceof JSONObject || result instanceof JSONArray) {
                    callback.returnCallback(result, null);
                } else {
                    callback.returnCallback(null, new KCJSError("not a JSON object or array: " + value));
                }
            }
        });
    }
}
