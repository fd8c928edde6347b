/*
 * Delivers all filter menu selections at once, as values keyed by integer.
 */
package com.oblalor.jianzhi.widget.filtermenu;

import java.util.Map;

public interface OnFilterMenusSelectedListener {
    public abstract void onFilterMenuSelect(Map<Integer, Object> selections);
}
