/*
 * Sends debug messages to Android's log under the tag "KCDownload".
 */
package com.oblalor.framework.dowmload;

import android.util.Log;

public class KCLog {

    public static void d(String msg) {
        Log.d("KCDownload", msg);
    }
}
