/*
 * Builds one equal-width tab per menu adapter, separated by divider lines, and on a tab tap shows
 * that menu's list in a drop-down PopupWindow below the bar. The adapter's filterMenuType picks
 * one of three layouts: a parent/children two-column list, a multiple-choice list closed by a
 * finish button, or a single list. Every choice goes through choose, which stores it in
 * mSelections by menu index, renames the tab, closes the pop-up and hands the whole map to the
 * listener. setFilterMenus must run before tabs exist or updateFilterMenus does anything.
 */
package com.oblalor.jianzhi.widget.filtermenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.domain.District;
import com.oblalor.jianzhi.widget.filtermenu.adapter.FilterMenuListAdapter;
import com.oblalor.jianzhi.widget.filtermenu.adapter.MBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of menu tabs; a tab opens its list below the bar, and each choice is reported with the
 * choices of all menus, keyed by menu index: the chosen item of a single list, the chosen child
 * of a two-level list, and the checked items (a Map by position) of a multiple-choice list.
 */
public class FilterMenuBar extends LinearLayout {

    /**
     * Tab names shown while a menu has no choice, by menu index.
     */
    private static final String[] TITLES = {"工种", "区域", "排序", "更多"};

    /**
     * Menu adapters by index; null until setFilterMenus, which updateFilterMenus checks for.
     */
    private List<FilterMenuListAdapter> mFilterMenus;

    private List<TextView> mTabs = new ArrayList<TextView>();

    /**
     * The same map object is passed on every listener call, so a listener that keeps it sees later
     * changes.
     */
    private Map<Integer, Object> mSelections = new HashMap<Integer, Object>();

    private OnFilterMenusSelectedListener mOnFilterMenusSelectedListener;

    /**
     * Pop-up of the menu opened last; choose dismisses this one.
     */
    private PopupWindow mPopupWindow;

    /**
     * When true, onInterceptTouchEvent takes every touch, so tab clicks never fire.
     */
    private boolean mIsIntercept;

    public FilterMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFilterMenusSelectedListener(OnFilterMenusSelectedListener listener) {
        mOnFilterMenusSelectedListener = listener;
    }

    /**
     * While true, touches do not reach the tabs.
     */
    public void setIsIntercept(boolean isIntercept) {
        mIsIntercept = isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIsIntercept;
    }

    public void setFilterMenus(List<FilterMenuListAdapter> filterMenus) {
        mFilterMenus = filterMenus;
        // Old tabs, dividers and choices are dropped, so a second call rebuilds the bar from
        // scratch.
        removeAllViews();
        mTabs.clear();
        mSelections.clear();
        for (int i = 0; i < filterMenus.size(); i++) {
            // Dividers go between tabs only: n menus give n-1 dividers, so tabs are reached
            // through mTabs rather than by child index.
            if (i > 0) {
                inflate(getContext(), R.layout.filter_menu_divider_line, this);
            }
            // Final local copy so each click listener keeps its own menu index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(TITLES[i]);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(index);
                }
            });
            mTabs.add(tab);
            // Width 0 with weight 1 splits the bar equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Replaces the parent list of the menu at index (the districts of another city) and drops
     * that menu's choice.
     */
    public void updateFilterMenus(int index, List<District> districts) {
        // Menus not loaded yet are built later for the current city.
        if (mFilterMenus == null) {
            return;
        }
        FilterMenuListAdapter filterMenu = mFilterMenus.get(index);
        // Press positions of -1 clear the highlights, since old positions would point into the new
        // list.
        filterMenu.parentAdapter.setPressPosition(-1);
        filterMenu.parentAdapter.setDatas(districts);
        if (filterMenu.childrenAdapter != null) {
            filterMenu.childrenAdapter.setPressPosition(-1);
            // The children list belonged to a parent of the old list, so it is emptied.
            filterMenu.childrenAdapter.setDatas(null);
        }
        mSelections.remove(index);
        mTabs.get(index).setText(TITLES[index]);
    }

    private void showMenu(final int index) {
        final FilterMenuListAdapter filterMenu = mFilterMenus.get(index);
        final MBaseAdapter parentAdapter = filterMenu.parentAdapter;
        View content;
        // Click listeners are set anew each time a menu opens, replacing those set for its earlier
        // pop-up.
        if (filterMenu.filterMenuType == FilterMenuListAdapter.MULTI_COLUMN) {
            content = inflate(getContext(), R.layout.filter_menutwo_listview, null);
            ((ListView) content.findViewById(R.id.parent_listview)).setAdapter(parentAdapter);
            ((ListView) content.findViewById(R.id.children_listview)).setAdapter(filterMenu.childrenAdapter);
            parentAdapter.setOnItemClickListener(new MBaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    // A parent tap highlights that row and fills the children list from
                    // getChildren; nothing is reported until a child is chosen.
                    parentAdapter.setPressPosition(position);
                    parentAdapter.notifyDataSetChanged();
                    // The child highlight is reset so a position from the previous parent's
                    // children is not drawn in the new list.
                    filterMenu.childrenAdapter.setPressPosition(-1);
                    filterMenu.childrenAdapter.setDatas(filterMenu.getChildren(position));
                }
            });
            filterMenu.childrenAdapter.setOnItemClickListener(chooser(index, filterMenu.childrenAdapter));
        } else if (filterMenu.filterMenuType == FilterMenuListAdapter.MULTIPLE_CHOICE) {
            content = inflate(getContext(), R.layout.filter_menu_multi_choice_listview, null);
            ((ListView) content.findViewById(R.id.mMultiListView)).setAdapter(parentAdapter);
            parentAdapter.setOnItemClickListener(new MBaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    // A tap only updates the adapter; nothing is reported until the finish button.
                    parentAdapter.setPressPosition(position);
                    parentAdapter.notifyDataSetChanged();
                }
            });
            content.findViewById(R.id.mFinishBtn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 asks the adapter for its whole selection rather than one row, and the tab
                    // keeps its default title since several items may be chosen.
                    choose(index, parentAdapter.getSelectedData(-1), TITLES[index]);
                }
            });
        } else {
            content = inflate(getContext(), R.layout.filter_menu_listview, null);
            ((ListView) content.findViewById(R.id.listView)).setAdapter(parentAdapter);
            parentAdapter.setOnItemClickListener(chooser(index, parentAdapter));
        }
        // focusable true lets the pop-up take key and outside touches; a new window is made on
        // every open.
        mPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the list close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mPopupWindow.showAsDropDown(this);
    }

    private MBaseAdapter.OnItemClickListener chooser(final int index, final MBaseAdapter adapter) {
        return new MBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // The tapped row is highlighted and redrawn before the choice is reported.
                adapter.setPressPosition(position);
                adapter.notifyDataSetChanged();
                choose(index, adapter.getSelectedData(position), adapter.getText(position));
            }
        };
    }

    private void choose(int index, Object data, String text) {
        // A later choice for the same menu index replaces the earlier one.
        mSelections.put(index, data);
        mTabs.get(index).setText(text);
        mPopupWindow.dismiss();
        if (mOnFilterMenusSelectedListener != null) {
            mOnFilterMenusSelectedListener.onFilterMenuSelect(mSelections);
        }
    }
}
