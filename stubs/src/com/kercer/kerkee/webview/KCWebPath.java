// Stand-in for kerkee's web path: the folder the H5 pages are served from (files dir + "/html").
package com.kercer.kerkee.webview;

import android.content.Context;

public class KCWebPath {
    private final Context mContext;

    public KCWebPath(Context context) {
        mContext = context;
    }

    public String getResRootPath() {
        return mContext.getFilesDir().getAbsolutePath() + "/html";
    }
}
