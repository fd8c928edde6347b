// Stand-in for Umeng social's CircleShareContent: the content shared to Weixin moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
    public CircleShareContent() {
        super(SHARE_MEDIA.WEIXIN_CIRCLE);
    }
}
