/*
 * Shows the job list screen by inflating acitvity_joblist, with no logic beyond BaseActivity.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;

/**
 * 功能 : 职位列表界面
 * <p/>
 */
public class JobListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_joblist);
    }
}
