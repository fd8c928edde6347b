/*
 * Callback pair telling a listener when a filter menu is shown or hidden.
 */
package com.oblalor.jianzhi.widget.filtermenu;

public interface FilterMenuListener {

    public abstract void onShow();

    public abstract void onHide();

}
