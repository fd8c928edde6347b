/*
 * Shows notification messages as list rows with a title, push time and content. The three text
 * views are found once per inflated row and kept in a ViewHolder tag for reuse.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.adapter.base.MBaseAdapter;
import com.oblalor.jianzhi.domain.NotificationMsg;

import java.util.List;

public class NotificationMsgAdapter extends MBaseAdapter<NotificationMsg> {

    public NotificationMsgAdapter(Activity context, List<NotificationMsg> datas) {

        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_message_item, null);

            viewHolder.mMessageTitle = (TextView) convertView.findViewById(R.id.mMessageTitle);
            viewHolder.mMessageTime = (TextView) convertView.findViewById(R.id.mMessageTime);
            viewHolder.mMessageContext = (TextView) convertView.findViewById(R.id.mMessageContext);
            convertView.setTag(viewHolder);
        }

        // Recycled rows reach here too, so every field is overwritten and no old message text
        // survives.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        NotificationMsg msg = (NotificationMsg) getItem(position);

        viewHolder.mMessageTitle.setText(msg.title);
        viewHolder.mMessageTime.setText(msg.push_time);
        viewHolder.mMessageContext.setText(msg.content);

        return convertView;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {

        public TextView mMessageTitle;

        public TextView mMessageTime;

        public TextView mMessageContext;

    }
}
