/*
 * Adapts District items for the filter menu's MBaseAdapter. Each row's text is the district name,
 * and its children list is the district's streets. The normal and pressed backgrounds go to
 * initParams.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;

import com.oblalor.jianzhi.domain.District;
import com.oblalor.jianzhi.widget.filtermenu.adapter.MBaseAdapter;

import java.util.List;

/**
 * Districts of the current city; the children of a district are its streets.
 */
public class DistrictAdapter extends MBaseAdapter<District> {

    public DistrictAdapter(Activity context, List<District> datas, int normalBg, int pressBg) {
        super(context, datas);
        initParams(normalBg, pressBg);
    }

    @Override
    public String getText(int position) {
        // getItem returns Object, hence the cast.
        return ((District) getItem(position)).name;
    }

    @Override
    public List<?> getChildren(int position) {
        // The streets list itself is returned, not a copy.
        return ((District) getItem(position)).streets;
    }
}
