package com.oblalor.jianzhi.widget.popselector;

/**
 * 多选Selector管理类
 *
 */
public interface MultiSelectorManager {

    /**
     * 设置每个列选中的位置
     */
    void setDefaultPosition(int[]... loc);

    /**
     * 清除每个列选中的位置
     */
    void clearColumnCheck(int... columns);

}
