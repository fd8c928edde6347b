/*
 * Turns a push message into a system notification that opens the message list screen. A second
 * method posts a fixed test notification that opens the detail screen. One lazily created instance
 * owns a single NotificationCompat.Builder and the NotificationManager, and both methods share
 * them.
 */
package com.oblalor.jianzhi.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.common.NotificationMsgDetailActivity;
import com.oblalor.jianzhi.activity.common.NotificationMsgListActivity;
import com.oblalor.jianzhi.domain.NotificationMsg;
import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * 小米推送 Notification管理类
 */
public class NotificationMgr {

	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	private static NotificationMgr notificationMgr = null;
	private NotificationManager mNotificationManager;
	private Context mContext = null;
	private NotificationCompat.Builder mBuilder;

	/**
	 * initialize when in app context
	 */
	public static NotificationMgr getInstance() {
		synchronized (NotificationMgr.class) {
			if (notificationMgr == null) {
				// JZAppConfig.appContext must already be set, because the constructor uses it to
				// look up the notification service.
				notificationMgr = new NotificationMgr(JZAppConfig.appContext);
			}
			return notificationMgr;
		}
	}

	private NotificationMgr(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// One builder is reused for every notification, so settings from an earlier call stay
		// unless a later call overwrites them.
		mBuilder = new NotificationCompat.Builder(mContext);
	}

	/**
	 * 通过消息内容生成notification
	 */
	public void buildNotification(MiPushMessage miPushMessage) {
		Gson gson = new Gson();
		// The message content is parsed as JSON into NotificationMsg. Its title and description
		// become the notification text, and the push title becomes the ticker.
		NotificationMsg msg = gson.fromJson(miPushMessage.getContent(),
				NotificationMsg.class);
		mBuilder.setAutoCancel(true).setSmallIcon(R.drawable.icon)
				.setContentTitle(msg.title).setContentText(msg.description)
				.setTicker(miPushMessage.getTitle());
		Intent resultIntent = new Intent(mContext,
				NotificationMsgListActivity.class);
		resultIntent.putExtra("notification_msg", msg);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the newest message.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		// The fixed id 100 makes each new notification replace the previous one instead of
		// stacking.
		mNotificationManager.notify(100,
				mBuilder.getNotification());
	}

	/**
	 * 生成测试通知
	 */
	public void buildNotification(NotificationMsg msg) {
		mBuilder.setAutoCancel(true).setSmallIcon(R.drawable.icon).setContentTitle("测试标题")
				.setContentText("点击跳转").setTicker("点我");
		Intent resultIntent = new Intent(mContext,
				NotificationMsgDetailActivity.class);
		resultIntent.putExtra("notification_msg", msg);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager.notify(100,
				mBuilder.getNotification());
	}
}
