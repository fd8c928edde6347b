/*
 * Adapts JobType items for the filter menu, showing each name and passing the normal and pressed
 * backgrounds to initParams. Unlike DistrictAdapter, it gives no children list.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;

import com.oblalor.jianzhi.domain.JobType;
import com.oblalor.jianzhi.widget.filtermenu.adapter.MBaseAdapter;

import java.util.List;

public class JobTypeAdapter extends MBaseAdapter<JobType> {

    public JobTypeAdapter(Activity context, List<JobType> datas, int normalBg, int pressBg) {
        super(context, datas);
        initParams(normalBg, pressBg);
    }

    @Override
    public String getText(int position) {
        return ((JobType) getItem(position)).name;
    }
}
