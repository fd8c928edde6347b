package com.oblalor.jianzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.kercer.kerkee.webview.KCWebView;
import com.kercer.kerkee.webview.KCWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DefaultWebView extends KCWebView {

	public DefaultWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClient();
	}

	public DefaultWebView(Context context, WebViewClient webViewClient,
			WebChromeClient webChromeClient) {
		super(context, webViewClient, webChromeClient);
		initClient();
	}

	public DefaultWebView(Context context, boolean limitsScrollWidth) {
		super(context, limitsScrollWidth);
		initClient();
	}

	public DefaultWebView(Context context) {
		super(context);
		initClient();
	}

	public DefaultWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClient();
	}

	/**
	 * Runs after super, so it replaces any client given to the three-argument constructor. The
	 * user agent becomes "<base agent> DouMi/<versionName> BuildCode/<versionCode>".
	 */
	private void initClient() {
		setWebViewClient(new DefaultWebViewClient());
		WebSettings webSettings = getSettings();
		String userAgent = getSettings().getUserAgentString();
		StringBuilder sb = new StringBuilder();
		sb.append(userAgent).append(" DouMi/")
				.append(JZAppConfig.versionName).append(" BuildCode/")
				.append(JZAppConfig.versionCode);
		webSettings.setUserAgentString(sb.toString());
	}

	public void onDataDownloadFinished(WebView view, String url) {
		if (onDataDownloadFinished != null) {
			onDataDownloadFinished.onDataDownloadFinished(view, url);
		}
	}

	private OnPageFinished onPageFinished;

	public void setOnPageFinished(OnPageFinished onPageFinished) {
		this.onPageFinished = onPageFinished;
	}

	private OnDataDownloadFinished onDataDownloadFinished;

	public void setOnDataDownloadFinished(
			OnDataDownloadFinished onDataDownloadFinished) {
		this.onDataDownloadFinished = onDataDownloadFinished;
	}

	public interface OnPageFinished {
		public void onPageFinished(WebView view, String url);
	}

	public interface OnDataDownloadFinished {
		public void onDataDownloadFinished(WebView view, String url);
	}

	/**
	 * Non-static, so it can read the outer onPageFinished field when pages finish.
	 */
	public class DefaultWebViewClient extends KCWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 拦截urd协议及http链接，交给UriDispatcher分发
			if (UriDispatcher.isUrdProtocol(url)) {
				DLog.d("UriDispatcher", "urd拦截" + url);
				UriDispatcher.dispatcher(url);
				return true;
			} else if (url.startsWith("http://")) {
				try {
					DLog.d("UriDispatcher", "http拦截" + url);
					String tmpUrl = URLEncoder.encode(url, "utf-8");
					UriDispatcher.dispatcher(
							JianzhiUrdUtil.DispJianzhiNormalH5 + tmpUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (onPageFinished != null) {
				onPageFinished.onPageFinished(view, url);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
	}

}
