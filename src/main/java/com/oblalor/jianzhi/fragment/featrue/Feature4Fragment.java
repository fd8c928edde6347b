/*
 * Shows the last intro page and wires its enter button. A tap starts the main tab screen and then
 * finishes the hosting activity, so pressing back from the tabs does not return to the intro.
 */
package com.oblalor.jianzhi.fragment.featrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseFragment;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;

/**
 * Last intro page: its button opens the main tabs and closes the intro.
 */
public class Feature4Fragment extends BaseFragment {

    private View mEnterBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature4, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up in onViewCreated, after onCreateView has returned the inflated layout that
        // holds the button.
        mEnterBtn = view.findViewById(R.id.mEnterBtn);
        mEnterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainTabActivity.class));
                // Finishing the host takes the intro pages off the back stack once the tabs are
                // open.
                getActivity().finish();
            }
        });
    }
}
