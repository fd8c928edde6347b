/*
 * Reports a selected filter menu item, giving both its view and a sub-view.
 */
package com.oblalor.jianzhi.widget.filtermenu;

import android.view.View;
import android.widget.AdapterView;

public interface OnFilterMenuItemSelectListener {
    public abstract void onItemSelect(AdapterView<?> parent, int position, View view, View subView);
}
