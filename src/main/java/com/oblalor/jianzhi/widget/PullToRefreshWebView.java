package com.oblalor.jianzhi.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.oblalor.jianzhi.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh wrapper whose refreshable view is a DefaultWebView; pulled from the top only.
 * The refresh ends when its owner calls onRefreshComplete (Tab2 does so when the page's data is in).
 */
public class PullToRefreshWebView extends PullToRefreshBase<DefaultWebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected DefaultWebView createRefreshableView(Context context, AttributeSet attrs) {
        DefaultWebView webView = new DefaultWebView(context, attrs);
        // A fixed id, so the inner web view can be found by R.id.webview.
        webView.setId(R.id.webview);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull only starts while the page is scrolled to its very top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Never ready at the end, so pulling up never starts a refresh.
        return false;
    }
}
