// Stand-in for kerkee's KCWebViewClient: the platform WebViewClient's behaviour, which the app extends.
package com.kercer.kerkee.webview;

import android.webkit.WebViewClient;

public class KCWebViewClient extends WebViewClient {
}
