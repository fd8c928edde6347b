// Stand-in for Umeng social's SocializeConfig: the platforms the SDK's own board lists.
package com.umeng.socialize.bean;

public class SocializeConfig {
    private SHARE_MEDIA[] mPlatforms = new SHARE_MEDIA[0];

    public void setPlatforms(SHARE_MEDIA... platforms) {
        mPlatforms = platforms;
    }

    public SHARE_MEDIA[] getPlatforms() {
        return mPlatforms;
    }
}
