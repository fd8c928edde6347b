/*
 * Shows the notification detail layout under a fixed title. As in the app's other activities,
 * onCreate sets the content view, then calls initView, then sets the title.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;

/**
 * Target of the test notification (NotificationMgr.buildNotification(NotificationMsg)).
 */
public class NotificationMsgDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        initView();
        setTitleText("消息详情");
    }
}
