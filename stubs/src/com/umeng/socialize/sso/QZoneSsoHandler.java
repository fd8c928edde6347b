// Stand-in for Umeng social's QZoneSsoHandler: the QZone platform handler.
package com.umeng.socialize.sso;

import android.content.Context;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Context context, String appId, String appKey) {
        super(context, appId, appKey);
    }
}
