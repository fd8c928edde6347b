/*
 * Serializable notification record. is_read uses the same 0 and 1 as NOTIFICATION_UNREAD and
 * NOTIFICATION_READED. The NOTICE_SHOW_TYPE and REDIRECT_TYPE constants are numbered from 1, and
 * nothing here checks the int fields against them.
 */
package com.oblalor.jianzhi.domain;

import java.io.Serializable;

public class NotificationMsg implements Serializable {

	public static final String NOTIFICATION_MSG = "notification_msg";

	// 通知的阅读状态
	public static final int NOTIFICATION_UNREAD = 0;
	public static final int NOTIFICATION_READED = 1;
	
	public static final int NOTICE_SHOW_TYPE_PASS_THROUGH_MSG = 1;
	public static final int NOTICE_SHOW_TYPE_NOTICE_MSG = 2;

	// 通知栏上的点击事件类型，
	public static final int REDIRECT_TYPE_NOTICE_DETAIL = 1;
	public static final int REDIRECT_TYPE_PERSON_CENTER = 2;
	public static final int REDIRECT_TYPE_JOB_RECOMMEND = 3;

	public String id;
	public String title;
	public String content;
	public String description;
	public String url;
	public String push_time;
	public int notice_show_type;
	// 0未读，1已读
	public int is_read;

	public int redirect_type;

}
