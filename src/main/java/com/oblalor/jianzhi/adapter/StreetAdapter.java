/*
 * Adapts Street items for the filter menu, showing each name and passing the normal and pressed
 * backgrounds to initParams.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;

import com.oblalor.jianzhi.domain.Street;
import com.oblalor.jianzhi.widget.filtermenu.adapter.MBaseAdapter;

import java.util.List;

public class StreetAdapter extends MBaseAdapter<Street> {

    public StreetAdapter(Activity context, List<Street> datas, int normalBg, int pressBg) {
        super(context, datas);
        initParams(normalBg, pressBg);
    }

    @Override
    public String getText(int position) {
        return ((Street) getItem(position)).name;
    }
}
