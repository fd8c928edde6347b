/*
 * Wraps one load-state code set by the constructor; the class constants name the four codes, 1000
 * through 1003.
 */
package com.oblalor.jianzhi.http;

public class ResultState {
	public static final int LOADING = 1000;// 正在加载
	public static final int LOAD_SUCCESS = 1001;//加载成功
	public static final int LOAD_FAILED = 1002;//加载失败
	public static final int LOAD_DEFAULT = 1003;//默认

	public int resultState = LOADING;

	public ResultState(int state) {
		this.resultState = state;
	}
}
