/*
 * Prepares and launches social sharing for one activity through the Umeng social service obtained
 * with Constants.DESCRIPTOR. The constructor registers the WeChat, WeChat Moments, QQ and QZone
 * handlers. showShare then loads one ShareContent into a separate media object per platform on the
 * shared controller and opens a CustomShareBoard at the bottom of the activity's window. The other
 * private methods post straight to mPlatform, post to several platforms at once, or register a
 * listener and a long platform list before opening the SDK's own panel, and each reports its
 * outcome with a Toast.
 */
package com.oblalor.jianzhi.share;

import android.view.Gravity;
import android.widget.Toast;

import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.domain.ShareContent;
import com.oblalor.jianzhi.share.widget.CustomShareBoard;
import com.oblalor.jianzhi.utils.Constants;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareDialogManager {
    //友盟分享类
    final UMSocialService mController=UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
    //当前Activity
    private BaseActivity mBaseActivity;
    /**
     * Target platform for directShare; it starts as Sina Weibo and no method in this class
     * reassigns it.
     */
    private SHARE_MEDIA mPlatform=SHARE_MEDIA.SINA;
    /**
     * Handlers are registered here so that they already exist before showShare or any share call
     * runs; the activity is kept for toasts, images and the board.
     */
    public ShareDialogManager(BaseActivity baseActivity) {
        mBaseActivity=baseActivity;
        configPlatforms();
    }
    /**
     * 显示分享对话框
     */
    public void showShare(ShareContent shareContent){
        //存储分享内容
        setShareContent(shareContent);
        //创建分享面板
        CustomShareBoard customShareBoard=new CustomShareBoard(mBaseActivity);
        // Anchoring to the decor view with Gravity.BOTTOM and zero offsets puts the board flush
        // against the bottom edge of the whole window.
        customShareBoard.showAtLocation(mBaseActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
    /**
     * 不显示面板分享直接分享到新浪微博
     */
    private void directShare() {
        // Posts the content already set on the controller to mPlatform without showing any board,
        // so setShareContent must run first.
        mController.directShare(mBaseActivity,mPlatform,new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                String showText="分享成功";
                // Only code 200 counts as success; any other code, for example 500, produces the
                // text "分享失败 [500]".
                if(eCode!= 200){
                    showText="分享失败 ["+eCode+"]";
                }
                Toast.makeText(mBaseActivity, showText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 批量操作
     */
    private void shareMult() {
        // The same controller content is posted to these four platforms in one call.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT,
                SHARE_MEDIA.DOUBAN,
                SHARE_MEDIA.RENREN,};
        mController.postShareMulti(mBaseActivity, new SocializeListeners.MulStatusListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onComplete(MultiStatus multiStatus, int st,
                                   SocializeEntity entity) {
                // The result text is whatever MultiStatus.toString returns, so its format is set
                // by the SDK.
                String showText="分享结果："+multiStatus.toString();
                Toast.makeText(mBaseActivity, showText, Toast.LENGTH_SHORT).show();
            }
        }, displaylist);
    }
    /**
     * 设置分享内容
     * @param shareContent
     */
    private void setShareContent(ShareContent shareContent) {
        // A null argument leaves the controller's media as it was, so a later share sends whatever
        // content was set before.
        if (shareContent!=null){
            // 设置分享图片
            UMImage urlImage = new UMImage(mBaseActivity, shareContent.img);
            // 微信分享对象。
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setShareContent(shareContent.content);
            weixinContent.setTitle(shareContent.title);
            weixinContent.setTargetUrl(shareContent.url);
            weixinContent.setShareMedia(urlImage);
            // Each platform gets its own content object, so WeChat, Moments, QZone and QQ each
            // receive the same title, text and link in the form that platform expects.
            mController.setShareMedia(weixinContent);

            // 微信朋友圈分享对象
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent(shareContent.content);
            circleMedia.setTitle(shareContent.title);
            circleMedia.setTargetUrl(shareContent.url);
            circleMedia.setShareImage(urlImage);
            mController.setShareMedia(circleMedia);
            // 设置QQ空间分享内容
            UMImage qzoneImage = new UMImage(mBaseActivity, shareContent.img);
            // This second image carries the target URL and is used only for QQ; QZone and both
            // WeChat objects use urlImage instead.
            qzoneImage.setTargetUrl(shareContent.url);
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setShareContent(shareContent.content);
            qzone.setTargetUrl(shareContent.url);
            qzone.setTitle(shareContent.title);
            qzone.setShareImage(urlImage);
            mController.setShareMedia(qzone);
            //分享内容
            QQShareContent qqShareContent = new QQShareContent();
            //分享文字
            qqShareContent.setShareContent(shareContent.content);
            //标题
            qqShareContent.setTitle(shareContent.title);
            //分享图片
            qqShareContent.setShareMedia(qzoneImage);
            //点击分享内容跳转到的目标url
            qqShareContent.setTargetUrl(shareContent.url);
            // A share made after this call uses all four objects, since they were stored on the
            // controller before the board opened.
            mController.setShareMedia(qqShareContent);
        }
    }
    /**
     * 配置分享平台
     */
    private void configPlatforms() {
        //添加微信支持
        addWXPlatform();
        //添加QQ/QZONE平台支持
        addQQQZonePlatform();
    }
    private void addWXPlatform() {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mBaseActivity, appId, appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mBaseActivity, appId, appSecret);
        // The second handler shares the app ID and secret with the first, and this flag makes it
        // post to WeChat Moments instead of a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
    /**
     * @功能描述 : 添加QQ平台支持
     */
    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        //参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mBaseActivity,appId,appKey);
        // The QQ handler gets a fixed default target URL here, separate from the per-share URL
        // that setShareContent puts on the QQ content.
        qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mBaseActivity, appId,appKey);
        // QZone reuses the QQ app ID and key because both go through the same QQ login.
        qZoneSsoHandler.addToSocialSDK();
    }
    /**
     * @功能描述 : 添加自定义平台
     */
    private void addCustomPlatforms() {
        // 添加微信、微信朋友圈、QQ、QQ空间的三方登录
        addWXPlatform();
        // These two calls register the same handlers again that the constructor already added
        // through configPlatforms.
        addQQQZonePlatform();
        // 注册监听器
        mController.registerListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Toast.makeText(mBaseActivity, "share start...", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                Toast.makeText(mBaseActivity, "code : " + eCode, Toast.LENGTH_SHORT).show();
            }
        });
        //自定义平台
        mController.getConfig().setPlatforms(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT,
                SHARE_MEDIA.DOUBAN,
                SHARE_MEDIA.RENREN,
                SHARE_MEDIA.EMAIL,
                SHARE_MEDIA.EVERNOTE,
                SHARE_MEDIA.FACEBOOK,
                SHARE_MEDIA.GOOGLEPLUS,
                SHARE_MEDIA.INSTAGRAM,
                SHARE_MEDIA.LAIWANG,
                SHARE_MEDIA.LAIWANG_DYNAMIC,
                SHARE_MEDIA.LINKEDIN,
                SHARE_MEDIA.PINTEREST,
                SHARE_MEDIA.POCKET,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.TWITTER,
                SHARE_MEDIA.YIXIN,
                SHARE_MEDIA.YIXIN_CIRCLE,
                SHARE_MEDIA.YNOTE,
                SHARE_MEDIA.WHATSAPP,
                SHARE_MEDIA.LINE,
                SHARE_MEDIA.TUMBLR,
                SHARE_MEDIA.FLICKR,
                SHARE_MEDIA.KAKAO);
        // Opens the SDK's built-in share panel, which lists the platforms set just above in that
        // order.
        mController.openShare(mBaseActivity, false);
    }



}
