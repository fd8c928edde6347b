package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.view.View;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.widget.DefaultWebView;

/**
 * Shows the user agreement page.
 */
public class UserAgreementActivity extends BaseActivity {

    private DefaultWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        setTitleText("用户协议");
        mWebView = (DefaultWebView) findViewById(R.id.webview);
        mWebView.loadUrl((H5Config.isH5NativeTest ? H5Config.APP_H5_TEST : "file://"
                + mWebView.getWebPath().getResRootPath()) + H5Config.H5AGREEMENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.removeAllViews();
        mWebView.destroy();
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
