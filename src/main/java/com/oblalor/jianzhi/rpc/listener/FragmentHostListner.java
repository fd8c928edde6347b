/*
 * Two host callbacks: switch to a native tab by index, or open a city-selection web page.
 */
package com.oblalor.jianzhi.rpc.listener;

/**
 * @description 底部tab 切换的监听
 */
public interface FragmentHostListner {
    public void selectNativeTab(int index, String url);

    public void goToCitySelectedH5Page(String url);
}
