/*
 * Implements a pop-up selector with one checkbox list per column, with the columns laid out side
 * by side at equal weight. putList builds one MultiAdapter and one ListView per string list and
 * records each adapter in the inherited adapterList, so a column index is both the adapter's
 * position in adapterList and its column field. Checking a box updates that item's isChecked flag
 * and reports the change at once through onSelectedChanged. done walks every item of every column
 * and reports its final state through onSelectedDone. setDefaultPosition and clearColumnCheck only
 * touch columns that already exist, so they must run after putList.
 */
package com.oblalor.jianzhi.widget.popselector;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多列Selector自定义控件
 *
 */
public class MultiSelector extends Selector<MultiSelector.MultiAdapter> implements
        MultiSelectorManager {



    /**
     * Holds one row's label and its mutable checked flag; the adapter's list of these items is the
     * only record of what is selected.
     */
    public class MultiItem {
        public String text;

        public boolean isChecked;

        public MultiItem(String text, boolean isChecked) {
            this.text = text;
            this.isChecked = isChecked;
        }
    }

    /**
     * Backs one column's ListView. putList sets column, and every SelectState this adapter reports
     * carries that value.
     */
    public class MultiAdapter extends BaseAdapter {
        protected int column;

        private List<MultiItem> arrayList = new ArrayList<MultiItem>();

        public List<MultiItem> getArrayList() {
            return arrayList;
        }

        public void put(String text,boolean isChecked) {
            arrayList.add(new MultiItem(text,isChecked));
        }

        public void putAll(ArrayList<String> list) {
            for (String text : list) {
                put(text, false);
            }
        }

        /**
         * Marks the row checked and refreshes the list without firing onSelectedChanged, unlike a
         * checkbox click or setDefaultPosition.
         */
        public void setCheckedPosition(int position) {
            ((MultiItem) getItem(position)).isChecked = true;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty list reports zero rows, and getItem then returns null, which bindView
            // skips.
            if (arrayList != null && arrayList.size() != 0) {
                return arrayList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (arrayList != null && arrayList.size() != 0) {
                return arrayList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each row is inflated once and then reused. bindView runs on every call so that a
         * recycled row shows the current item's text and checked state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = initView(position);
            }
            bindView(position, convertView);
            return convertView;
        }


        public View initView(final int position) {
            View view = mInflater.inflate(R.layout.widget_multi_selector_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mKeyTextView = (TextView) view.findViewById(R.id.mKeyTextView);
            viewHolder.mKeyCheckBox = (CheckBox) view.findViewById(R.id.mKeyCheckBox);
            view.setTag(viewHolder);
            return view;
        }

        public void bindView(final int position, View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            final MultiItem item = (MultiItem) getItem(position);
            if (viewHolder != null && item != null) {
                viewHolder.mKeyTextView.setText(item.text);
                viewHolder.mKeyCheckBox.setChecked(item.isChecked);

                // A new listener is set on each bind and captures this call's position, so a
                // recycled checkbox reports for the row it now shows. The flag is read back from
                // the checkbox after the click has toggled it.
                viewHolder.mKeyCheckBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultiItem item = (MultiItem) getItem(position);
                        item.isChecked = ((CheckBox) v).isChecked();
                        SelectState selectState = new SelectState();
                        selectState.setIsSelected(item.isChecked);
                        selectState.setSelectedPosition(position);
                        selectState.setColumn(column);
                        onSelectedChanged(selectState);
                    }
                });

            }
        }


        class ViewHolder {
            TextView mKeyTextView;

            CheckBox mKeyCheckBox;
        }

    }

    public MultiSelector(Context context) {
        super(context);
    }

    public MultiSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Each list becomes one column with a weight of 1 divided by the column count, so three lists
     * give each column a third of the width. Each column is getDefaultHeight dp tall with a 20 dp
     * bottom margin, so setDefaultHeight must be called first to take effect. A 1 dp divider goes
     * between columns but not after the last one. Calling this again appends more columns rather
     * than replacing the existing ones.
     */
    @Override
    public Selector putList(ArrayList<String>... list) {
        int size = list.length;
        float weight = 1.0f / size;
        for (int i = 0; i < list.length; i++) {
            MultiAdapter adapter = new MultiAdapter();
            adapter.column = i;
            adapter.putAll(list[i]);
            adapterList.add(adapter);
            ListView listView = new ListView(getContext());
            listView.setDividerHeight(1);
            listView.setBackgroundColor(Color.TRANSPARENT);
            listView.setClickable(false);
            listView.setTag(new Integer(i));
            LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Utils.dipToPixel(getDefaultHeight()), weight);
            listViewParams.setMargins(0, 0, 0, Utils.dipToPixel(20));
            mSelectorContainer.addView(listView, listViewParams);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (list.length - 1 != i) {
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setBackgroundResource(R.color.line_color);
                mSelectorContainer.addView(relativeLayout, new LinearLayout.LayoutParams(
                        Utils.dipToPixel(1), LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        return this;
    }

    /**
     * loc[i] lists the row positions to pre-check in column i, and any columns beyond adapterList
     * are skipped. A column is applied only when it names no more positions than it has rows: two
     * positions for a five-row column pass, six do not. Each pre-checked row fires
     * onSelectedChanged as if the user had ticked it.
     */
    @Override
    public void setDefaultPosition(int[]... loc) {
        if (loc != null) {
            for (int i = 0; i < loc.length; i++) {
                if (i < adapterList.size()) {
                    for (int j = 0; j < loc[i].length; j++) {
                        if (loc[i].length <= adapterList.get(i).getArrayList().size()) {
                            MultiItem item = adapterList.get(i).getArrayList().get(loc[i][j]);
                            item.isChecked = true;
                            SelectState selectState = new SelectState();
                            selectState.setIsSelected(true);
                            selectState.setSelectedPosition(loc[i][j]);
                            selectState.setColumn(i);
                            onSelectedChanged(selectState);
                        }
                    }
                    adapterList.get(i).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Dismisses first, then reports every row of every column, checked or not. The listener
     * therefore receives one onSelectedDone per row and has to filter on isSelected. This override
     * does not call the inherited done.
     */
    @Override
    public void done() {
        dismiss();
        for (int i = 0; i < adapterList.size(); i++) {
            int column = adapterList.get(i).column;
            for (int j = 0; j < adapterList.get(i).arrayList.size(); j++) {
                SelectState selectState = new SelectState();
                selectState.setColumn(column);
                selectState.setSelectedPosition(j);
                selectState.setIsSelected(adapterList.get(i).arrayList.get(j).isChecked);
                onSelectedDone(selectState);
            }
        }
    }

    /**
     * Unchecks every row in each named column and refreshes that column. Indexes at or past the
     * column count are ignored, and clearing fires no callbacks.
     */
    @Override
    public void clearColumnCheck(int... columns) {
        if (columns != null && columns.length > 0) {
            for (int column : columns) {
                if (column < adapterList.size()) {
                    List<MultiItem> items = adapterList.get(column).arrayList;
                    for (MultiItem multiItem : items) {
                        multiItem.isChecked = false;
                    }
                    adapterList.get(column).notifyDataSetChanged();
                }
            }
        }
    }




}
