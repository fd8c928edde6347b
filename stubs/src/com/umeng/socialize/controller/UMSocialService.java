// Stand-in for Umeng social's UMSocialService: a share is logged with its platform's content and reported done (200).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private static final String TAG = "UMSocialService";
    private static final int DONE = 200;
    private final SocializeEntity mEntity;
    private final SocializeConfig mConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> mMedia = new HashMap<SHARE_MEDIA, BaseShareContent>();
    private final List<SocializeListeners.SnsPostListener> mListeners = new ArrayList<SocializeListeners.SnsPostListener>();

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public void setShareMedia(BaseShareContent content) {
        mMedia.put(content.getPlatform(), content);
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(SocializeListeners.SnsPostListener listener) {
        mListeners.remove(listener);
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    /**
     * Nothing is sent: this stub logs the content, then calls each listener's onStart and
     * onComplete with 200 straight away, unlike Umeng's SDK, which shares to the platform.
     */
    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        List<SocializeListeners.SnsPostListener> all = new ArrayList<SocializeListeners.SnsPostListener>(mListeners);
        all.add(listener);
        for (SocializeListeners.SnsPostListener l : all) {
            l.onStart();
        }
        share(platform);
        for (SocializeListeners.SnsPostListener l : all) {
            l.onComplete(platform, DONE, mEntity);
        }
    }

    /**
     * Likewise sends nothing and marks every platform 200.
     */
    public void postShareMulti(Context context, SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
        listener.onStart();
        Map<SHARE_MEDIA, Integer> codes = new LinkedHashMap<SHARE_MEDIA, Integer>();
        for (SHARE_MEDIA platform : platforms) {
            share(platform);
            codes.put(platform, DONE);
        }
        listener.onComplete(new MultiStatus(codes), DONE, mEntity);
    }

    /** There is no SDK board here: the platforms it would list are logged. */
    public void openShare(Activity activity, boolean forceLogin) {
        Log.i(TAG, "share board " + Arrays.toString(mConfig.getPlatforms()));
    }

    private void share(SHARE_MEDIA platform) {
        Log.i(TAG, "share to " + platform + ": " + mMedia.get(platform));
    }
}
