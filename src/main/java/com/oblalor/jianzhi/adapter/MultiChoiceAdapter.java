/*
 * A multi-choice list for the filter menu. A row click is only reported to the listener. The
 * checked state changes when setPressPosition is called for that position, and the next bind draws
 * the check box from mChecked.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.domain.More;
import com.oblalor.jianzhi.widget.filtermenu.adapter.MBaseAdapter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The "more" options: each row has a check box; pressing a row checks or unchecks it, and the
 * selected data is the checked options by position.
 */
public class MultiChoiceAdapter extends MBaseAdapter<More> {

    /**
     * A TreeMap keeps the checked options sorted by position, whatever order they were checked in.
     */
    private Map<Integer, More> mChecked = new TreeMap<Integer, More>();

    public MultiChoiceAdapter(Activity context, List<More> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filter_menu_multichoice_listview_item, null);
        }
        ((TextView) convertView.findViewById(R.id.mFilterItemName)).setText(getText(position));
        ((CheckBox) convertView.findViewById(R.id.checkBox)).setChecked(mChecked.containsKey(position));
        final View clickedView = convertView;
        // The listener is set again on each bind, so a recycled row reports its current position
        // and item.
        convertView.findViewById(R.id.mFilterMenuMultiChoiceListItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListenerAdapterView.onItemClick(clickedView, position, (More) getItem(position));
            }
        });
        return convertView;
    }

    @Override
    public void setPressPosition(int position) {
        // This toggles the row. For example, position 2 unchecked: remove returns null, so 2 is
        // put. Called again, remove finds it, and 2 stays out.
        if (mChecked.remove(position) == null) {
            mChecked.put(position, (More) getItem(position));
        }
    }

    @Override
    public String getText(int position) {
        return ((More) getItem(position)).name;
    }

    @Override
    public Object getSelectedData(int position) {
        // A copy, so later toggles do not change what a caller got; the position argument is
        // unused.
        return new TreeMap<Integer, More>(mChecked);
    }
}
