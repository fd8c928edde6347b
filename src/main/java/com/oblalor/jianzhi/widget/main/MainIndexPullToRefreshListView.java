package com.oblalor.jianzhi.widget.main;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh wrapper whose refreshable view is the home list, MainIndexListView.
 */
public class MainIndexPullToRefreshListView extends PullToRefreshAdapterViewBase<MainIndexListView> {

    public MainIndexPullToRefreshListView(Context context) {
        super(context);
    }

    public MainIndexPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Final: pulls always run along the vertical axis.
        return Orientation.VERTICAL;
    }

    @Override
    protected MainIndexListView createRefreshableView(Context context, AttributeSet attrs) {
        // The inner list is built with the wrapper's XML attributes.
        MainIndexListView listView = new MainIndexListView(context, attrs);
        // The inner list gets the wrapper's attributes, so it takes another id than the wrapper's.
        listView.setId(android.R.id.list);
        return listView;
    }
}
