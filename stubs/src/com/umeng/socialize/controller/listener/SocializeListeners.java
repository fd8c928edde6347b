// Stand-in for Umeng social's SocializeListeners: the share listeners the app implements.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    public interface MulStatusListener {
        void onStart();

        void onComplete(MultiStatus multiStatus, int st, SocializeEntity entity);
    }
}
