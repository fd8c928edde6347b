/*
 * A full-width popup with four platform buttons backed by one share service. The constructor fills
 * each button from four parallel arrays and gives it a click listener for its platform.
 * setShareContent puts the same image, text, link and title into one content object per platform
 * on the service. A tap shares directly to that platform with whatever content the service holds,
 * closes the board and later reports the result code in a toast.
 */
package com.oblalor.jianzhi.share.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.utils.Constants;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Share board: one button per platform; a tap shares the content of the Umeng service that
 * ShareDialogManager also fills, reports the result in a toast and closes the board.
 */
public class CustomShareBoard extends PopupWindow {

    /**
     * ITEM_IDS, ICONS, NAMES and PLATFORMS are parallel: index i in each describes the same
     * button, so all four must keep the same length and order. The loop is bounded by
     * ITEM_IDS.length.
     */
    private static final int[] ITEM_IDS = {R.id.wechat, R.id.wechat_circle, R.id.qq, R.id.qzone};

    private static final int[] ICONS = {R.drawable.umeng_socialize_wechat, R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_qq_on, R.drawable.umeng_socialize_qzone_on};

    private static final String[] NAMES = {"微信", "朋友圈", "QQ", "QQ空间"};

    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    /**
     * Looked up by Constants.DESCRIPTOR; the media set on this service is what directShare sends.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);

    private Activity mActivity;

    public CustomShareBoard(Activity activity) {
        super(activity);
        mActivity = activity;
        View content = View.inflate(activity, R.layout.custom_board, null);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // Copied into a final local so each listener captures its own platform rather than the
            // loop variable.
            final SHARE_MEDIA platform = PLATFORMS[i];
            View item = content.findViewById(ITEM_IDS[i]);
            ((ImageView) item.findViewById(R.id.platform_icon)).setImageResource(ICONS[i]);
            ((TextView) item.findViewById(R.id.platform_name)).setText(NAMES[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(platform);
                }
            });
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The background is set together with setFocusable(true); with both, a PopupWindow is
        // dismissed by an outside touch or the back key.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    /**
     * Gives every platform the same image, text, link and title.
     */
    public void setShareContent(String image, String text, String url, String title) {
        // One UMImage built from the image string is shared by all four contents.
        UMImage urlImage = new UMImage(mActivity, image);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(text);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(text);
        circleMedia.setTitle(title);
        circleMedia.setTargetUrl(url);
        // Circle and QZone contents take the image through setShareImage; the WeChat and QQ
        // contents use setShareMedia.
        circleMedia.setShareImage(urlImage);
        mController.setShareMedia(circleMedia);
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(text);
        qzone.setTargetUrl(url);
        qzone.setTitle(title);
        qzone.setShareImage(urlImage);
        mController.setShareMedia(qzone);
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(text);
        qqShareContent.setTitle(title);
        qqShareContent.setShareMedia(urlImage);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);
    }

    private void share(SHARE_MEDIA platform) {
        // Sends straight to the chosen platform, using the media set on mController for it.
        mController.directShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Only code 200 counts as success. Any other code, such as 500, shows the failure
                // text followed by [500].
                Toast.makeText(mActivity, eCode == 200 ? "分享成功" : "分享失败 [" + eCode + "]",
                        Toast.LENGTH_SHORT).show();
            }
        });
        // Runs as soon as directShare returns and does not wait for onComplete, so the toast can
        // appear after the board is gone.
        dismiss();
    }
}
