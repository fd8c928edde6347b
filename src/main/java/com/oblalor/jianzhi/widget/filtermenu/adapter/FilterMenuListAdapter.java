package com.oblalor.jianzhi.widget.filtermenu.adapter;

import java.util.List;

public class FilterMenuListAdapter {
	/**单级列表*/
	public static final int SINGLE_COLUMN = 1;
	/**多级列表*/
	public static final int MULTI_COLUMN = 2;
	/**多选列表*/
	public static final int MULTIPLE_CHOICE = 3;

	/**
	 * 列表类型
	 * @see #SINGLE_COLUMN
	 * @see #MULTI_COLUMN
	 * @see #MULTIPLE_CHOICE
	 */
	public int filterMenuType = SINGLE_COLUMN;
	/**父级适配器*/
	public MBaseAdapter parentAdapter;
	/**子级适配器*/
	public MBaseAdapter childrenAdapter;

	/**
	 * 获取子级列表
	 * @param position 当前选中父级列表的位置
	 */
	public List<?> getChildren(int position) {
		// Delegates to the parent adapter, so parentAdapter must be set before this is called; the
		// position is passed through unchanged.
		return parentAdapter.getChildren(position);
	}
}
