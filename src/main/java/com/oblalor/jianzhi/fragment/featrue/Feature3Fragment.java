/*
 * Shows the third intro page by inflating its fixed layout; it keeps no state and handles no
 * input.
 */
package com.oblalor.jianzhi.fragment.featrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseFragment;

/**
 * Intro page 3 of 4.
 */
public class Feature3Fragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment's container attaches the view later.
        return inflater.inflate(R.layout.fragment_feature3, null);
    }
}
