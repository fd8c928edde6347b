/*
 * Pager adapter with no logic of its own: both constructors pass the fragment manager, and
 * optionally a fragment list, straight to BaseFragmentPagerAdapter.
 */
package com.oblalor.jianzhi.adapter;

import android.support.v4.app.FragmentManager;

import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.adapter.base.BaseFragmentPagerAdapter;

import java.util.List;

public class FeatureAdapter extends BaseFragmentPagerAdapter {

    public FeatureAdapter(FragmentManager fm) {

        super(fm);
    }

    public FeatureAdapter(List<BaseFragment> fragments, FragmentManager fm) {

        super(fragments, fm);
    }
}
