// Stand-in for kerkee's KCJSBridge: classes registered by name answer the page's calls; results go back by script.
package com.kercer.kerkee.browser;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.kercer.kerkee.bridge.KCArg;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.webview.KCWebView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A page calls {@code window.kerkee.call(jsObject, method, argsJson)}, argsJson being a JSON object of
 * named arguments with a string {@code callbackId}; on the main thread this runs the static
 * {@code method(KCWebView, KCArgList)} of the class registered under jsObject. callbackJS answers by
 * running {@code window[callbackId](result)} in the page.
 */
public class KCJSBridge {
    public static final String JS_INTERFACE = "kerkee";
    private static final Map<String, Class<?>> sClasses = new HashMap<String, Class<?>>();
    private final KCWebView mWebView;

    public KCJSBridge(KCWebView webView) {
        mWebView = webView;
    }

    public static void registClass(String jsObjectName, Class<?> cls) {
        sClasses.put(jsObjectName, cls);
    }

    @JavascriptInterface
    public void call(final String jsObject, final String method, final String argsJson) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(argsJson);
                    KCArgList args = new KCArgList();
                    for (Iterator<String> it = json.keys(); it.hasNext();) {
                        String name = it.next();
                        args.addArg(new KCArg(name, json.get(name)));
                    }
                    sClasses.get(jsObject).getMethod(method, KCWebView.class, KCArgList.class)
                            .invoke(null, mWebView, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (Exception e) {
                    Log.e(JS_INTERFACE, "cannot call " + jsObject + "." + method, e);
                }
            }
        });
    }

    public static void callbackJS(KCWebView webView, String callbackId, JSONObject result) {
        callJS(webView, "window[" + JSONObject.quote(callbackId) + "](" + result + ")");
    }

    public static void callbackJS(KCWebView webView, String callbackId, String result) {
        callJS(webView, "window[" + JSONObject.quote(callbackId) + "](" + JSONObject.quote(result) + ")");
    }

    public static void callJS(KCWebView webView, String js) {
        webView.evaluateJavascript(js, null);
    }
}
