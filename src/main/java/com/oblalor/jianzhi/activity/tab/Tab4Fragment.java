package com.oblalor.jianzhi.activity.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.html5.H5BaseFragment;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.ServiceFactory;

/**
 * 我 的
 */
public class Tab4Fragment extends H5BaseFragment {

    /**
     * Static, so any class can request one account reload; onHiddenChanged and reload both clear
     * it.
     */
    public static boolean shouldUpdate = false;

    private UCenterService service = (UCenterService) ServiceFactory.getService(ServiceFactory.UCENTER_SERVICE);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_ucenter_webview, null);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // Runs only when the fragment becomes visible; hidden is true when it is being hidden.
        if (!hidden && service.isLogin() && shouldUpdate) {
            mWebView.loadUrl(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5ACCOUNT : "file://"
                    + mWebView.getWebPath().getResRootPath() + H5Config.H5ACCOUNT);
            shouldUpdate = false;
        }

        // Handles a login finished while the fragment was hidden: if the web view still shows the
        // login page but the service now reports a login, the account page replaces it whatever
        // the flag says.
        if (!hidden && service.isLogin()
                && mWebView.getUrl().contains(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5LOGIN
                        : "file://" + mWebView.getWebPath().getResRootPath() + H5Config.H5LOGIN)) {
            mWebView.loadUrl(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5ACCOUNT : "file://"
                    + mWebView.getWebPath().getResRootPath() + H5Config.H5ACCOUNT);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public void loadUrl() {

        logIn();
    }

    public void logIn() {

        // Posted to the web view's message queue to run 200 ms later, so login state is checked
        // when the task runs, not when logIn is called.
        mWebView.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (service.isLogin()) {
                    setTitleText(getString(R.string.titlebar_ucenter_title));

                    mWebView.loadUrl(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5ACCOUNT
                            : "file://" + mWebView.getWebPath().getResRootPath() + H5Config.H5ACCOUNT);
                } else {
                    setTitleText(getString(R.string.titlebar_login_title));

                    mWebView.loadUrl(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5LOGIN : "file://"
                            + mWebView.getWebPath().getResRootPath() + H5Config.H5LOGIN);
                }
            }
        }, 200);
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

    /**
     * Public wrapper that lets outside code get the same retry listener, which reloads the current
     * page.
     */
    public View.OnClickListener getReTryLis() {

        return getReTryListener();
    }

    /**
     * Reloads whatever page is shown and drops any pending account reload request, since the page
     * has just been refreshed.
     */
    public void reload() {

        mWebView.reload();
        shouldUpdate = false;
    }

    @Override
    protected boolean isHideCity() {

        return true;
    }

    @Override
    protected boolean isHideBackImage() {

        return true;
    }

    @Override
    protected boolean isHideTitle() {

        return false;
    }

    /**
     * Toggles the title bar directly; GONE also frees its layout space, unlike INVISIBLE.
     */
    public void setHideTitle(boolean hidden) {

        if (hidden) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
        }

    }
}
