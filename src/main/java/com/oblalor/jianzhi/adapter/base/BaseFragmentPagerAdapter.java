/*
 * Backs a pager with a list of fragments: position n gets the list's nth fragment, and the page
 * count is the list size. The one-argument constructor leaves an empty list, so such a pager has
 * no pages.
 */
package com.oblalor.jianzhi.adapter.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.oblalor.jianzhi.activity.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the given fragments in list order.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public BaseFragmentPagerAdapter(List<BaseFragment> fragments, FragmentManager fm) {
        super(fm);
        // The given list is kept by reference, not copied.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
