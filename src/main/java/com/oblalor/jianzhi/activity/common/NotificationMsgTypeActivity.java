/*
 * Shows the notification type screen by inflating activity_notification_type, with no logic beyond
 * BaseActivity.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;

/**
 * 功能 : 消息通知类型界面
 * <p/>
 */
public class NotificationMsgTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_type);
    }

}
