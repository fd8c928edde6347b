package com.oblalor.jianzhi.widget.filtermenu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.jianzhi.R;

import java.util.List;

/**
 * Base of the filter menu lists: one text row per item, the row at selection drawn with pressBg
 * and the others with normalBg; a row tap goes to the item-click listener, which must be set.
 */
public abstract class MBaseAdapter<T> extends com.oblalor.jianzhi.adapter.base.MBaseAdapter<T> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    /**
     * Position of the pressed row, -1 for none.
     */
    protected int selection = -1;

    /**
     * normalBg and pressBg are drawable resource ids set by initParams; 0 until then, which gives
     * no background.
     */
    protected int normalBg;

    protected int pressBg;

    protected OnItemClickListener<T> mOnItemClickListenerAdapterView;

    public MBaseAdapter(Activity context, List<T> datas) {
        super(context, datas);
    }

    public void initParams(int normalBg, int pressBg) {
        this.normalBg = normalBg;
        this.pressBg = pressBg;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListenerAdapterView = onItemClickListener;
    }

    /**
     * A reused convertView may have shown another row, so its text, background and click listener
     * are all set again.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filter_menu_listview_item, null);
        }
        ((TextView) convertView.findViewById(R.id.mFilterItemName)).setText(getText(position));
        View item = convertView.findViewById(R.id.mFilterMenuListItem);
        item.setBackgroundResource(position == selection ? pressBg : normalBg);
        // The listener gets the whole row, not the inner item that was tapped.
        final View clickedView = convertView;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListenerAdapterView.onItemClick(clickedView, position, (T) getItem(position));
            }
        });
        return convertView;
    }

    /**
     * Only stores the position; the caller must call notifyDataSetChanged to redraw.
     */
    public void setPressPosition(int position) {
        selection = position;
    }

    public abstract String getText(int position);

    /**
     * Subclasses may override this; the base returns the item at position.
     */
    public Object getSelectedData(int position) {
        return getItem(position);
    }

    /**
     * The second-level list under the item at position; null where there is none.
     */
    public List<?> getChildren(int position) {
        return null;
    }
}
