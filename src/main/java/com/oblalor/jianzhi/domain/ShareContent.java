/*
 * Serializable share payload of title, content, url and image.
 */
package com.oblalor.jianzhi.domain;

import java.io.Serializable;

public class ShareContent implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after the class changes.
	 */
	private static final long serialVersionUID = 2286435594030573196L;
	public static final String SHARE_CONTENT = "share_content";
	public String title;
	public String content;
	public String url;
	public String img;

}
