/*
 * Shows the user's application list as a web page in a DefaultWebView, for logged-in users only.
 * initData loads either a remote test page or a local file under the web view's resource root.
 * Without a login it shows a toast and closes. onDestroy tears the web view down.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.widget.Toast;

import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.kerkeeapi.KCApiUCenter;
import com.oblalor.jianzhi.widget.DefaultWebView;

public class UserApplyListActivity extends BaseActivity {
    private DefaultWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        findView();
        initData();
    }

    private void findView() {
        mWebView = (DefaultWebView) findViewById(R.id.webview);
        setTitleText("我的兼职");
    }


    private void initData() {
        if (mWebView != null && KCApiUCenter.service.isLogin()) {
            mWebView.loadUrl(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5APPLYLIST : "file://" + mWebView.getWebPath().getResRootPath() + H5Config.H5APPLYLIST);
        } else {
            Toast.makeText(JZApplication.instance, "您还没有登录,请先登录", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy() is called on the web view.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}
