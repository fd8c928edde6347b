/*
 * Shows the wallet page in a web view to a logged-in user; otherwise it shows a login prompt and
 * closes. initData builds the page URL once, onDestroy tears the web view down, and retry reloads
 * the current page.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.kerkeeapi.KCApiUCenter;
import com.oblalor.jianzhi.widget.DefaultWebView;

public class UserWalletActivity extends BaseActivity {

  private DefaultWebView mWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    initView();
    findView();
    setListener();
    initData();
  }

  private void findView() {
    mWebView = (DefaultWebView) findViewById(R.id.webview);
    setTitleText("我的钱包");
  }

  private void setListener() {
    mWebView.setOnPageFinished(new DefaultWebView.OnPageFinished() {

      @Override
      public void onPageFinished(WebView webView, String url) {

      }
    });
  }

  private void initData() {
    if (mWebView != null && KCApiUCenter.service.isLogin()) {
      String walletUrl = H5Config.isH5NativeTest ? H5Config.APP_H5_TEST : "file://"
          + mWebView.getWebPath().getResRootPath();
      walletUrl += H5Config.H5WALLET;
      mWebView.loadUrl(walletUrl);
    } else {
      Toast.makeText(JZApplication.instance, "您还没有登录,请先登录", Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Child views are removed before destroy() releases the web view.
    if (mWebView != null) {
      mWebView.removeAllViews();
      mWebView.destroy();
    }
  }

  @Override
  protected View.OnClickListener getReTryListener() {
    return new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mWebView.reload();
      }
    };
  }
}
