/*
 * Loads one H5 page into a DefaultWebView. With isH5NativeTest it loads from APP_H5_TEST,
 * otherwise from local files under the web view's resource root. A subclass picks another page by
 * setting mTitle and mPage in an instance initializer, which runs before onCreate reads them.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.view.View;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.widget.DefaultWebView;

/**
 * Shows the user's invite code page (its data comes from userCenter.inviteCode); subclasses show
 * another page by setting mTitle and mPage.
 */
public class UserInviteCode extends BaseActivity {

    private DefaultWebView mWebView;
    protected String mTitle = "我的邀请码";
    protected String mPage = H5Config.H5INVITECODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        setTitleText(mTitle);
        mWebView = (DefaultWebView) findViewById(R.id.webview);
        mWebView.loadUrl((H5Config.isH5NativeTest ? H5Config.APP_H5_TEST : "file://"
                + mWebView.getWebPath().getResRootPath()) + mPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is only assigned in onCreate, so this needs onCreate to have reached that line.
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    protected View.OnClickListener getReTryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whichever page was loaded, local or test.
                mWebView.reload();
            }
        };
    }
}
