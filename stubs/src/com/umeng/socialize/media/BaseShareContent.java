// Stand-in for the common part of Umeng social's per-platform share contents.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class BaseShareContent {
    private final SHARE_MEDIA mPlatform;
    private String mContent;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mImage;

    protected BaseShareContent(SHARE_MEDIA platform) {
        mPlatform = platform;
    }

    public SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    public void setShareContent(String content) {
        mContent = content;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public void setShareMedia(UMImage image) {
        mImage = image;
    }

    public void setShareImage(UMImage image) {
        mImage = image;
    }

    @Override
    public String toString() {
        return mTitle + " | " + mContent + " | " + mTargetUrl + " | " + mImage;
    }
}
