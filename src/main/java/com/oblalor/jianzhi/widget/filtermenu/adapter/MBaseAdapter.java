package com.oblalor.jianzhi.widget.filtermenu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.jianzhi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the filter menu lists: one text row per item, the row at selection drawn with pressBg
 * and the others with normalBg; a row tap goes to the item-click listener, which must be set.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    protected Activity mContext;

    protected LayoutInflater mInflater;

    protected List<T> datas;

    /**
     * Position of the pressed row, -1 for none.
     */
    protected int selection = -1;

    protected int normalBg;

    protected int pressBg;

    protected OnItemClickListener<T> mOnItemClickListenerAdapterView;

    public MBaseAdapter(Activity context, List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setDatas(datas);
    }

    public void initParams(int normalBg, int pressBg) {
        this.normalBg = normalBg;
        this.pressBg = pressBg;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListenerAdapterView = onItemClickListener;
    }

    /**
     * A null list is taken as empty.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filter_menu_listview_item, null);
        }
        ((TextView) convertView.findViewById(R.id.mFilterItemName)).setText(getText(position));
        View item = convertView.findViewById(R.id.mFilterMenuListItem);
        item.setBackgroundResource(position == selection ? pressBg : normalBg);
        final View clickedView = convertView;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListenerAdapterView.onItemClick(clickedView, position, (T) getItem(position));
            }
        });
        return convertView;
    }

    public void setPressPostion(int position) {
        selection = position;
    }

    public abstract String getText(int position);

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
