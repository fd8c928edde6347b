package com.oblalor.jianzhi.html5;

import android.os.Bundle;
import android.view.View;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.widget.DefaultWebView;

/**
 * A fragment showing an H5 page in the DefaultWebView its layout holds under mWebView.
 */
public class H5BaseFragment extends BaseFragment {

    protected DefaultWebView mWebView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must hold a DefaultWebView under R.id.mWebView, or the cast fails.
        mWebView = (DefaultWebView) root.findViewById(R.id.mWebView);
        // This runs on every view creation, so a recreated view loads its page again.
        loadUrl();
    }

    /**
     * Loads the fragment's page; called once the web view exists.
     */
    public void loadUrl() {
    }
}
