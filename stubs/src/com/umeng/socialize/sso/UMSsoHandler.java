// Stand-in for the common part of Umeng social's platform handlers: adding one is logged, no sign-in exists here.
package com.umeng.socialize.sso;

import android.content.Context;
import android.util.Log;

public class UMSsoHandler {
    private final String mAppId;

    public UMSsoHandler(Context context, String appId, String appKey) {
        mAppId = appId;
    }

    public void addToSocialSDK() {
        Log.i("UMSsoHandler", getClass().getSimpleName() + " added for " + mAppId);
    }
}
