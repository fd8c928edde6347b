/*
 * Converts dip to pixels by the system density, rounded to nearest.
 */
package com.oblalor.jianzhi.utils;

import android.content.res.Resources;

public class Utils {

    public static int dipToPixel(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
