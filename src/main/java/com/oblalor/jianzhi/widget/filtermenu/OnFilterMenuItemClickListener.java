/*
 * Receives a click on a filter menu item, with AdapterView's usual click arguments.
 */
package com.oblalor.jianzhi.widget.filtermenu;

import android.view.View;
import android.widget.AdapterView;

public interface OnFilterMenuItemClickListener {
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
