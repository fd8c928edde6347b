/*
 * Adds one equal-width single-choice ListView per string list to the Selector's container and
 * keeps them in adapterList by column. A row tap reports its column and row at once through
 * onSelectedChanged. done dismisses, then reports each column's checked row through
 * onSelectedDone. setDefaultPosition only reaches columns already added, so it belongs after
 * putList.
 */
package com.oblalor.jianzhi.widget.popselector;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblalor.jianzhi.utils.Utils;

import java.util.ArrayList;

/**
 * Selector with one checked row per column; done reports each column's checked row.
 */
public class SingleSelector extends Selector<ListView> {

    public SingleSelector(Context context) {
        super(context);
    }

    @Override
    public Selector putList(ArrayList<String>... list) {
        for (int i = 0; i < list.length; i++) {
            // Final copy so each listener keeps its own column.
            final int column = i;
            ListView listView = new ListView(getContext());
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_list_item_single_choice, list[i]));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onSelectedChanged(newState(column, position));
                }
            });
            adapterList.add(listView);
            // Width 0 with weight 1 shares the width equally; height is getDefaultHeight in dip
            // turned into pixels.
            mSelectorContainer.addView(listView, new LinearLayout.LayoutParams(0,
                    Utils.dipToPixel(getDefaultHeight()), 1));
        }
        return this;
    }

    /**
     * Checks row loc[i] of column i and scrolls it into view; a negative position is skipped.
     */
    public void setDefaultPosition(int... loc) {
        // Stops at the shorter of loc and the columns: three positions for two columns set only
        // two.
        for (int i = 0; i < loc.length && i < adapterList.size(); i++) {
            if (loc[i] >= 0) {
                adapterList.get(i).setItemChecked(loc[i], true);
                // setSelection scrolls the checked row into view.
                adapterList.get(i).setSelection(loc[i]);
            }
        }
    }

    /**
     * Columns with no checked row are not reported.
     */
    @Override
    public void done() {
        // Dismissed before reporting, so listeners run with the pop-up closed.
        dismiss();
        for (int i = 0; i < adapterList.size(); i++) {
            int position = adapterList.get(i).getCheckedItemPosition();
            if (position != ListView.INVALID_POSITION) {
                onSelectedDone(newState(i, position));
            }
        }
    }

    private SelectState newState(int column, int position) {
        SelectState selectState = new SelectState();
        // Every state built here is marked selected.
        selectState.setIsSelected(true);
        selectState.setSelectedPosition(position);
        selectState.setColumn(column);
        return selectState;
    }
}
