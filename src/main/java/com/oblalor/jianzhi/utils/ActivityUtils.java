/*
 * Starts an activity of the given class from another activity with a plain explicit intent, with
 * no extras or flags.
 */
package com.oblalor.jianzhi.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
