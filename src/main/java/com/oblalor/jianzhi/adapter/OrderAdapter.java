/*
 * Renders Order entries as filter-menu rows showing each order's name. The row whose position
 * equals the base adapter's selection gets pressBg, and every other row gets normalBg. Taps on a
 * row's layout go to the base adapter's item-click listener with the row view, the position and
 * the Order. setPressPosition only stores the index, so the highlight moves when rows are next
 * bound. getText and getSelectedData return the name and the item at a position.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.domain.Order;
import com.oblalor.jianzhi.widget.filtermenu.adapter.MBaseAdapter;

import java.util.List;

public class OrderAdapter extends MBaseAdapter<Order> {


    public OrderAdapter(Activity context, List<Order> datas, int normalBg, int pressBg) {
        super(context, datas);
        // Stores the two background resource ids that getView picks between.
        initParams(normalBg, pressBg);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.filter_menu_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mFilterMenuListItem = (RelativeLayout) view.findViewById(R.id.mFilterMenuListItem);
            viewHolder.mFilterItemName = (TextView) view.findViewById(R.id.mFilterItemName);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        Order order = (Order) getItem(position);
        viewHolder.mFilterItemName.setText(order.name);

        // Every bind sets one of the two backgrounds, so a recycled row never keeps an old
        // highlight; with selection 2, row 2 gets pressBg and the rest get normalBg.
        if (position == selection) {
            viewHolder.mFilterMenuListItem.setBackgroundResource(pressBg);
        } else {
            viewHolder.mFilterMenuListItem.setBackgroundResource(normalBg);
        }

        // 将点击事件在这里直接处理了（使用接口回调）
        final View clickedView = view;
        // A new listener is set on each bind and replaces the one left from the row's earlier
        // position; position and clickedView are captured as finals.
        viewHolder.mFilterMenuListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Order is looked up again with getItem at click time, not at bind time.
                mOnItemClickListenerAdapterView.onItemClick(clickedView, position, (Order) getItem(position));
            }
        });

        return view;
    }

    @Override
    public void setPressPosition(int position) {
        // Only the index changes here; backgrounds follow when getView runs again.
        this.selection = position;
    }

    @Override
    public String getText(int position) {
        Order order = (Order) getItem(position);
        return order.name;
    }

    @Override
    public Object getSelectedData(int position) {
        return getItem(position);
    }

    class ViewHolder {
        RelativeLayout mFilterMenuListItem;
        TextView mFilterItemName;
    }
}
