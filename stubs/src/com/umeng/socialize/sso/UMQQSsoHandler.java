// Stand-in for Umeng social's UMQQSsoHandler: the QQ platform handler.
package com.umeng.socialize.sso;

import android.content.Context;

public class UMQQSsoHandler extends UMSsoHandler {
    private String mTargetUrl;

    public UMQQSsoHandler(Context context, String appId, String appKey) {
        super(context, appId, appKey);
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }
}
