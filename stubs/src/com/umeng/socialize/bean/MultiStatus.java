// Stand-in for Umeng social's MultiStatus: the status code of each platform of a multi-platform share.
package com.umeng.socialize.bean;

import java.util.Map;

public class MultiStatus {
    private final Map<SHARE_MEDIA, Integer> mCodes;

    public MultiStatus(Map<SHARE_MEDIA, Integer> codes) {
        mCodes = codes;
    }

    @Override
    public String toString() {
        return mCodes.toString();
    }
}
