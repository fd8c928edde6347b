/*
 * Category row with an int icon id, name, message count and content text.
 */
package com.oblalor.jianzhi.domain;

public class NotificationMsgCategory {
	public int iconId;
	public String categoryName;
	public int msgCount;
	public String content;
}
