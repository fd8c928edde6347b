/*
 * Shows four feature fragments in a ViewPager, in the order Feature1 through Feature4, paged by
 * FeatureAdapter over the support fragment manager. LaunchActivity opens it when
 * SharedPrefManager.isFirstStart returns false.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.adapter.FeatureAdapter;
import com.oblalor.jianzhi.fragment.featrue.Feature1Fragment;
import com.oblalor.jianzhi.fragment.featrue.Feature2Fragment;
import com.oblalor.jianzhi.fragment.featrue.Feature3Fragment;
import com.oblalor.jianzhi.fragment.featrue.Feature4Fragment;

import java.util.ArrayList;
import java.util.List;

public class FeatureActivity extends BaseActivity {

    private ViewPager mFeatureViewPager;
    private FeatureAdapter featureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature);
        mFeatureViewPager = (ViewPager) findViewById(R.id.mFeatureViewPager);
        // The list order is the swipe order of the pages, so another page is added by appending
        // one more fragment here.
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        fragments.add(new Feature1Fragment());
        fragments.add(new Feature2Fragment());
        fragments.add(new Feature3Fragment());
        fragments.add(new Feature4Fragment());
        featureAdapter = new FeatureAdapter(fragments, getSupportFragmentManager());
        mFeatureViewPager.setAdapter(featureAdapter);
    }

}
