/*
 * Result status fields plus named codes: zero for success and -1 to -6 for failures. Nothing here
 * ties the codes to code, status_code or error_type.
 */
package com.oblalor.jianzhi.domain;

public class ResponseResult {
	// -1：服务器错误
	public static final int SERVER_ERROR = -1;

	// 0：成功
	public static final int SUCCESS = 0;

	// -2：参数错误
	public static final int CLIENT_ERROR = -2;

	// -3：逻辑错误
	public static final int LOGIC_ERROR = -3;

	// -4：网络出错
	public static final int NETWORK_ERROR = -4;

	// -5：请求或者返回超时
	public static final int TIMEOUT_ERROR = -5;

	// -6：其他未知错误

	public static final int UNKNOWN_ERROR = -6;

	public int code;

	public int status_code;

	public String message;

	public String name;

	public String stack;

	public int error_type;
}
