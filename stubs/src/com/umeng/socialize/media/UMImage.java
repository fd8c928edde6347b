// Stand-in for Umeng social's UMImage: a shared image by its url, with the url a tap on it opens.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mUrl;
    private String mTargetUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return mUrl + (mTargetUrl == null ? "" : " -> " + mTargetUrl);
    }
}
