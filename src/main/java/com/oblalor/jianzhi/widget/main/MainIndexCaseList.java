/*
 * Shows up to four case entries, each slot made of an image, a title and a clickable layout from a
 * fixed inflated layout. bindData fills the slots from a CaseList list. It tags each layout with
 * the item's query parameters, adding the current city's coordinates when they are known, and
 * loads each image asynchronously, falling back to an icon. Tapping a slot dispatches the list
 * page with that tag as its query string. bindData depends on the slot arrays, which the
 * constructor fills in findView before it wires the click listeners.
 */
package com.oblalor.jianzhi.widget.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.framework.net.KCError;
import com.oblalor.framework.net.KCImageMgr;
import com.oblalor.framework.net.KCListener;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.domain.CaseList;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainIndexCaseList extends LinearLayout {
    RelativeLayout root;
    List<CaseList> caseList;
    LayoutInflater mInflater;

    ImageView  imageView1,imageView2,imageView3,imageView4;
    TextView title1,title2,title3,title4;
    LinearLayout caseLayout1,caseLayout2,caseLayout3,caseLayout4;
    /**
     * The three arrays hold the four slots by position, so bindData can address slot i directly.
     */
    ImageView[] imageViews = new ImageView[4];
    TextView[] titleViews  = new TextView[4];
    LinearLayout[] caseLayouts = new LinearLayout[4];

    /**
     * ServiceFactory.CITY_SERVICE is passed to ServiceFactory; the cast assumes it returns a
     * CityService.
     */
    private CityService mCityService = (CityService) ServiceFactory.getService(ServiceFactory.CITY_SERVICE);

    public MainIndexCaseList(Context context) {
        super(context);
    	
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null){
            root = (RelativeLayout)mInflater.inflate(R.layout.mainindex_caselist, null);
        }
        // The root spans the full width and wraps its content height.
        addView(root, new  LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        
        findView();
        setListener();
    }

    private void findView() {
        // Without an inflated root, all slot fields and array entries stay null.
        if (root != null) {
        	imageView1 = (ImageView)findViewById(R.id.ImageView1);
        	imageView2 = (ImageView)findViewById(R.id.ImageView2);
        	imageView3 = (ImageView)findViewById(R.id.ImageView3);
        	imageView4 = (ImageView)findViewById(R.id.ImageView4);
        	title1 = (TextView)findViewById(R.id.title1);
        	title2 = (TextView)findViewById(R.id.title2);
        	title3 = (TextView)findViewById(R.id.title3);
        	title4 = (TextView)findViewById(R.id.title4);
            caseLayout1 = (LinearLayout)findViewById(R.id.caseLayout1);
            caseLayout2 = (LinearLayout)findViewById(R.id.caseLayout2);
            caseLayout3 = (LinearLayout)findViewById(R.id.caseLayout3);
            caseLayout4 = (LinearLayout)findViewById(R.id.caseLayout4);
            imageViews[0] = imageView1;
            imageViews[1] = imageView2;
            imageViews[2] = imageView3;
            imageViews[3] = imageView4;
            
            titleViews[0] = title1;
            titleViews[1] = title2;
            titleViews[2] = title3;
            titleViews[3] = title4;
            
            caseLayouts[0] = caseLayout1;
            caseLayouts[1] = caseLayout2;
            caseLayouts[2] = caseLayout3;
            caseLayouts[3] = caseLayout4;

        }
    }

    /**
     * All four slots share one listener and are told apart only by their tag.
     */
    private void setListener() {
        caseLayout1.setOnClickListener(onClickListener);
        caseLayout2.setOnClickListener(onClickListener);
        caseLayout3.setOnClickListener(onClickListener);
        caseLayout4.setOnClickListener(onClickListener);
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	String params = (String) v.getTag();
        	// The tag becomes the query string; e.g. a tag of "type=2&lng=116.4&lat=39.9"
        	// dispatches DispJianzhiList + "?type=2&lng=116.4&lat=39.9".
        	UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianzhiList + "?" + params);
        }
    };

    public void bindData(List<CaseList> case_list){
        // A null argument keeps the previously bound list, so bindData(null) re-binds the last
        // data; with nothing bound before, the method returns.
        if (case_list !=null){
            caseList = case_list;
        }
        if (caseList == null){
            return;
		}


        // Items past the fourth have no slot and are not shown; fewer than four items leave the
        // remaining slots unchanged.
        for(int i = 0; i <caseList.size() && i < titleViews.length; i++)
        {
            // The final copy is captured by the async image callback so that it writes into the
            // right slot.
            final int index = i;
            String title = caseList.get(i).getTitle();
			titleViews[index].setText(title);
            String tagString = caseList.get(index).getParam();
            City mCurrentCity = mCityService.getCurrentCity();
            // Coordinates are added only when the item has parameters and both longitude and
            // latitude are non-zero, with 0 read as "unknown". For example, "type=2" with lng
            // 116.4 and lat 39.9 becomes "type=2&lng=116.4&lat=39.9".
            if (!TextUtils.isEmpty(tagString) && Double.compare(mCurrentCity.longitude, 0) != 0 && Double.compare(mCurrentCity.latitude, 0) != 0) {
            	tagString += "&lng=" + mCityService.getCurrentCity().longitude;
            	tagString += "&lat=" + mCityService.getCurrentCity().latitude;
            }
        	caseLayouts[index].setTag(tagString);
            
            KCImageMgr imageMgr = KCImageMgr.getKCImageMgr(getContext(), JZApplication.cachePool);

            // Every image request gets its own empty header map.
            final Map<String, String> headMap = new HashMap<String, String>();
        	imageMgr.setHeaders(headMap);
            imageMgr.getKCBitmap(caseList.get(index).getImage(), new KCListener.ImageListener<Bitmap>() {
                
	            @Override
	            public void onDataReturned(String requestUrl, Bitmap t) {
	                if (t != null){
                        imageViews[index].setImageBitmap(t);
	                }
	                else{
	                    // A null bitmap falls back to the same icon as a failed request.
	                    imageViews[index].setImageDrawable(getResources().getDrawable(R.drawable.icon));
	                }
	            }
	            
	            @Override
	            public void onRequestError(String requestUrl, KCError error) {
	                imageViews[index].setImageDrawable(getResources().getDrawable(R.drawable.icon));
	            }
	            
	            
	            @Override
	            public void onPrepare(String requestUrl) {
	            }
	        }, imageView1.getWidth(), imageView1.getHeight());

        }
    }
}
