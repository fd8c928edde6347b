// Stand-in for Umeng social's QQShareContent: the content shared to QQ.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {
    public QQShareContent() {
        super(SHARE_MEDIA.QQ);
    }
}
