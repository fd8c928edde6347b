package com.oblalor.jianzhi.widget.popselector;

/**
 * select选择回调
 *
 */
public interface SelectorChanged {
    /**
     * 选中项有变化时被调用
     */
    void onSelectedChanged(SelectState selectState);

    /**
     * 选中某一项后点击确定时调用
     */
    void onSelectedDone(SelectState selected);


    /**
     * 点击取消时调用
     */
    void onSelectedCancel();


}
