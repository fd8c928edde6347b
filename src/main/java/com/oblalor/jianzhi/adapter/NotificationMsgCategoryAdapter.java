/*
 * Binds each NotificationMsgCategory to a row inflated from adapter_message_type_item, showing its
 * icon, its category name and a count badge. Child views are looked up once per inflated row and
 * cached in a ViewHolder kept in the row's tag, so recycled rows are rebound without new lookups.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.adapter.base.MBaseAdapter;
import com.oblalor.jianzhi.domain.NotificationMsgCategory;

import java.util.List;

/**
 * Note：消息中心的消息列表
 */
public class NotificationMsgCategoryAdapter extends MBaseAdapter<NotificationMsgCategory> {


    public NotificationMsgCategoryAdapter(Activity context, List<NotificationMsgCategory> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // three child views are cached in a holder set as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_message_type_item, null);

            viewHolder.mMessageIcon = (ImageView) convertView.findViewById(R.id.mMessageIcon);
            viewHolder.mMessageTypeName = (TextView) convertView.findViewById(R.id.mMessageTypeName);
            viewHolder.mMessageCount = (TextView) convertView.findViewById(R.id.mMessageCount);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NotificationMsgCategory notificationMsgType = (NotificationMsgCategory) getItem(position);
        viewHolder.mMessageIcon.setBackgroundResource(notificationMsgType.iconId);
        viewHolder.mMessageTypeName.setText(notificationMsgType.categoryName);
        // Counts of zero or below hide the badge, and GONE also frees its layout space.
        if (notificationMsgType.msgCount <= 0) {
            viewHolder.mMessageCount.setVisibility(View.GONE);
        } else {
            // VISIBLE has to be set again because a recycled row may have hidden its badge for an
            // earlier item; a count of 3 shows "3".
            viewHolder.mMessageCount.setVisibility(View.VISIBLE);
            viewHolder.mMessageCount.setText("" + notificationMsgType.msgCount);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView mMessageIcon;
        public TextView mMessageTypeName;
        public TextView mMessageCount;
    }
}
