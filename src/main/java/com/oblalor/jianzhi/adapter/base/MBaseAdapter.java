/*
 * Base for list adapters over a List<T>. Count and item come straight from the list, and the id is
 * the position. Both the constructor and setDatas replace a null list with a new empty one, so
 * datas is never null after either. Subclasses must still supply getView.
 */
package com.oblalor.jianzhi.adapter.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base over a data list; a null list is taken as empty.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

    protected Activity mContext;

    protected LayoutInflater mInflater;

    protected List<T> datas;

    public MBaseAdapter(Activity context, List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.datas = datas == null ? new ArrayList<T>() : datas;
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
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        // notifyDataSetChanged makes the attached list view ask for the new count and rows.
        notifyDataSetChanged();
    }
}
