// Stand-in for Umeng social's UMWXHandler: the Weixin (or, set to circle, Weixin moments) platform handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean mToCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, appId, appSecret);
    }

    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }
}
