/*
 * One callback that reports a main tab index together with a JS parameter string.
 */
package com.oblalor.jianzhi.rpc.listener;

public interface OnTabSelected {
    /**
     * index 切换的指标
     */
    void mainTabSelected(int index, String jsParamString);
}
