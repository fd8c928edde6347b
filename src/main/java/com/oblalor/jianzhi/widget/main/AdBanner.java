/*
 * Hosts a rotating image banner: it inflates a layout holding a BannerGroup of pages and a
 * BannerDots indicator, sized to the screen width at a 640:198 ratio. initBindFocusImageView
 * creates one ImageView per FocusImg, requests its bitmap, tags the view with the item's link and
 * appends it to the group. Each returned bitmap starts the rotation if it is not already running.
 * A page click URL-encodes the tapped view's tag and dispatches it as an H5 page, and each page
 * change moves the highlighted dot; the dot count is set separately through setDotCount.
 */
package com.oblalor.jianzhi.widget.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblalor.framework.net.KCError;
import com.oblalor.framework.net.KCImageMgr;
import com.oblalor.framework.net.KCListener;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.domain.FocusImg;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class AdBanner extends RelativeLayout{
    RelativeLayout root;
    LayoutInflater mInflater;
    BannerDots bannerDots;    
    BannerGroup bannerGroup;
    
    private static final int bannerImageWidth = 640;
    private static final int bannerImageHeight = 198;
    /**
     * Computed once at class load from JZAppConfig.screenWidth, so it uses whatever width was set
     * at that moment; e.g. a 1080 px screen gives 1080*198/640 = 334 px after integer division.
     */
    private static int imageHeight = JZAppConfig.screenWidth * bannerImageHeight / bannerImageWidth ;
    
    public AdBanner(Context context) {
        super(context);
        initView();
        setListener();
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setListener();
    }
    
    public AdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        setListener();
    }

    private void initView(){
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null){
            root = (RelativeLayout)mInflater.inflate(R.layout.mainindex_adbanner, null);
        }
        // The root gets the banner height as a fixed height, keeping the 640:198 aspect at full
        // width.
        addView(root, new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,imageHeight));
        
        // Must come after addView, because findViewById only searches children already attached to
        // this view.
        findView();
    }
                
    private void findView() {
        bannerDots = (BannerDots)findViewById(R.id.banner_dots);
        bannerGroup = (BannerGroup)findViewById(R.id.bannerGroup);
    }
    
    /**
     * Runs after initView in each constructor, so bannerGroup has already been looked up; if the
     * layout has no bannerGroup, no listeners are attached at all.
     */
    private void setListener(){
        if (bannerGroup != null){
            bannerGroup.setOnItemClickListener(new BannerGroup.OnItemClickListener() {
                
                @Override
                public void onClick(int pageIndex, View currentchild) {
                    // The tag is the link that initBindFocusImageView stored on each page.
                    String targetUrl = (String) currentchild.getTag();
                	String urlCode = null;
                	try {
                		// The whole link is encoded so that it can be appended as a single value
                		// to the H5 dispatch URI; if encoding throws, urlCode stays null and the
                		// click does nothing.
                		urlCode = URLEncoder.encode(targetUrl,"utf-8");
		            } catch (UnsupportedEncodingException e) {
		                e.printStackTrace();
		            }
                	
                	if (urlCode != null){
                        UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianzhiNormalH5 + urlCode);
                	}
                }
            });
            bannerGroup.setOnCurrentPageChanged(new BannerGroup.OnCurrentPageChanged() {
                
                @Override
                public void onChanged(int currentIndex) {
                    if (bannerDots != null){
                        bannerDots.setCurrentIndex(currentIndex);
                    }
                }
            });
        }
    }

    public void setDotCount(int count){
        if (bannerDots != null ){
            bannerDots.setDotCount(count);
        }
    }

    /**
     * 向轮播组添加ImageView
     * @param imageview
     */
    public void addImage(ImageView imageview) {
        if (bannerGroup != null){
            bannerGroup.addView(imageview);
        }
    }
    
    /**
     * 初始化顶部焦点图控件
     */
    public void initBindFocusImageView(final List<FocusImg> imgdatas) {
        for( FocusImg focusImg : imgdatas){
            final ImageView imageview = new ImageView(getContext());        	
            imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
            imageview.setAdjustViewBounds(true);

            KCImageMgr imageMgr = KCImageMgr.getKCImageMgr(getContext(), JZApplication.cachePool);
            
            // Each request starts with an empty header map.
            imageMgr.setHeaders(new HashMap<String, String>());
            imageMgr.getKCBitmap(focusImg.getImage(), new KCListener.ImageListener<Bitmap>() {
                
                @Override
                public void onDataReturned(String requestUrl, Bitmap t) {
                    // A null bitmap leaves the page blank, but the rotation is still started
                    // below.
                    if (t != null){
                        imageview.setImageBitmap(t);
                    }
                    // The first image to return starts the scrolling; later callbacks see
                    // isScrolling() and skip the call.
                    if (bannerGroup != null && !bannerGroup.isScrolling()){
                    	bannerGroup.startScroll();
                    }
                }
                
                @Override
                public void onRequestError(String requestUrl, KCError error) {
                }
                
                
                @Override
                public void onPrepare(String requestUrl) {
                }
            }, bannerImageWidth, bannerImageHeight);
            addImage(imageview);
            String url = focusImg.getUrl();
            // The tag is set on the view here and read back by the page click handler.
            imageview.setTag(url);
        }
    }
}
