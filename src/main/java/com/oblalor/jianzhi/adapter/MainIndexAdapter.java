/*
 * Builds the home list from one MainIndexData object by flattening it into MainDataItem entries,
 * each pairing a payload with a view type. getItemViewType reads the type back from the entry.
 * initView creates the matching custom view when no recycled view is given, and bindView refreshes
 * only job rows on reuse. Banner, case-list and guess-like rows keep whatever they were given when
 * first created.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.adapter.base.MBaseAdapter;
import com.oblalor.jianzhi.domain.CaseList;
import com.oblalor.jianzhi.domain.FocusImg;
import com.oblalor.jianzhi.domain.Job;
import com.oblalor.jianzhi.domain.MainIndexData;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.widget.main.AdBanner;
import com.oblalor.jianzhi.widget.main.MainIndexCaseList;
import com.oblalor.jianzhi.widget.main.MainIndexPostListItem;

import java.util.List;

public class MainIndexAdapter extends MBaseAdapter<MainIndexAdapter.MainDataItem> {

    public MainIndexAdapter(Activity context, MainIndexData mainIndexData) {

        // Passes no list; entries are added afterwards through the inherited datas field.
        super(context, null);

        // A null MainIndexData leaves the list empty, without even the guess-like row.
        if (mainIndexData != null) {
            buildMainDataList(mainIndexData);

        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // Positions past the end return the given view untouched.
        if (position < getCount()) {
            int itemtype = getItemViewType(position);
            if (convertView == null) {
                convertView = initView(position, itemtype);
            }

            // initView returns null for a type it does not know, and that null is returned as the
            // row.
            if (convertView == null) {
                return convertView;
            }

            bindView(convertView, position, itemtype);
        }

        return convertView;
    }

    private View initView(int position, int itemType) {
        View itemView = null;
        AdBanner banner;
        List<FocusImg> imgdatas;
        MainIndexCaseList caseList;

        switch (itemType) {
            case ViewType.FOCUS_IMAGES_VIEW:
                banner = new AdBanner(mContext);
                itemView = banner;
                // The banner's images come from the entry when the view is created; bindView does
                // nothing for this type.
                MainDataItem item = (MainDataItem) getItem(position);
                imgdatas = (List<FocusImg>) item.data;
                if (imgdatas != null) {
                    banner.initBindFocusImageView(imgdatas);
                    banner.setDotCount(imgdatas.size());
                } else {
                    banner.setDotCount(0);
                }
                break;
            case ViewType.CASE_LIST_VIEW:
                caseList = new MainIndexCaseList(mContext);
                itemView = caseList;
                bindCaseListView(itemView, position);
                break;
            case ViewType.GUESS_LIKE_VIEW:
                itemView = mInflater.inflate(R.layout.mainindex_guesslike, null);

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianzhiList + "?order=0");
                    }
                });
                break;
            case ViewType.NORMAL_ITEM_VIEW:
                MainIndexPostListItem postListItem = new MainIndexPostListItem(mContext);
                itemView = postListItem;

                MainDataItem mainDataItem = (MainDataItem) getItem(position);
                Job postItem = (Job) mainDataItem.data;
                // A freshly created job row is bound here and then again by bindView in the same
                // getView call.
                postListItem.bindView(postItem);
                break;
            default:
                break;
        }
        return itemView;
    }

    private void bindView(View convertView, int position, int itemType) {
        switch (itemType) {
            case ViewType.FOCUS_IMAGES_VIEW:
                break;
            case ViewType.CASE_LIST_VIEW:
                break;
            case ViewType.GUESS_LIKE_VIEW:
                break;
            case ViewType.NORMAL_ITEM_VIEW:
                // Job rows are the only type rebound on reuse, so a recycled job view shows the
                // job at its new position.
                MainIndexPostListItem postListItem = (MainIndexPostListItem) convertView;

                MainDataItem mainDataItem = (MainDataItem) getItem(position);
                Job postItem = (Job) mainDataItem.data;
                postListItem.bindView(postItem);
                break;
            default:
                break;
        }
    }

    private void bindCaseListView(View convertView, int position) {
        MainIndexAdapter.MainDataItem dataItem = (MainDataItem) getItem(position);
        if (dataItem != null) {
            // Unchecked cast: for this type the entry's data is the List of CaseList that
            // initCaseList stored.
            List<CaseList> lists = (List<CaseList>) dataItem.data;
            if (lists != null) {
                MainIndexCaseList caseList = (MainIndexCaseList) convertView;
                caseList.bindData(lists);
            }
        }
    }

    /**
     * The order of entries sets the row order: focus images if any, case list if any, one
     * guess-like row, then one row per job. Example: images, a case list and 3 jobs give 6 rows,
     * with the guess-like row at position 2; without images and cases it sits at position 0.
     */
    private List<MainDataItem> buildMainDataList(MainIndexData mainIndexData) {
        initFocusImagesData(mainIndexData);
        initCaseList(mainIndexData);
        MainDataItem item = new MainDataItem();
        item.itemType = ViewType.GUESS_LIKE_VIEW;
        datas.add(item);
        initPostList(mainIndexData);
        return datas;
    }

    private void initFocusImagesData(MainIndexData mainIndexData) {
        // No entry is added when the image list is null, so every later row moves one position
        // earlier.
        if (mainIndexData == null || mainIndexData.getFocus_imgs() == null) {
            return;
        }

        MainDataItem item = new MainDataItem();
        item.data = mainIndexData.getFocus_imgs();
        item.itemType = ViewType.FOCUS_IMAGES_VIEW;
        datas.add(item);
        return;
    }

    private void initCaseList(MainIndexData mainIndexData) {
        if (mainIndexData == null || mainIndexData.getCase_list() == null) {
            return;
        }

        MainDataItem item = new MainDataItem();
        item.data = mainIndexData.getCase_list();
        item.itemType = ViewType.CASE_LIST_VIEW;
        datas.add(item);
        return;
    }

    private void initPostList(MainIndexData mainIndexData) {
        if (mainIndexData == null || mainIndexData.getPost_list() == null) {
            return;
        }

        for (Job item : mainIndexData.getPost_list()) {
            MainDataItem tmp = new MainDataItem();
            tmp.data = item;
            tmp.itemType = ViewType.NORMAL_ITEM_VIEW;
            datas.add(tmp);
        }
        return;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null entries fall back to the job-row type.
        if (position < datas.size()) {
            MainDataItem item = (MainDataItem) getItem(position);
            if (item != null) {
                return item.itemType;
            }
        }
        return ViewType.NORMAL_ITEM_VIEW;
    }

    @Override
    public int getViewTypeCount() {
        // Four types, matching the constants 0 to 3 in ViewType; every value getItemViewType
        // returns must stay below this count.
        return ViewType.VIEW_TYPE_COUNT;
    }

    /**
     * One list entry: data is a List of FocusImg, a List of CaseList, a Job, or null for the
     * guess-like row, depending on itemType.
     */
    public static class MainDataItem {
        public Object data;
        public int itemType;
    }

    private static class ViewType {
        public static final int VIEW_TYPE_COUNT = 4;
        public static final int FOCUS_IMAGES_VIEW = 0;
        public static final int CASE_LIST_VIEW = 1;
        public static final int GUESS_LIKE_VIEW = 2;
        public static final int NORMAL_ITEM_VIEW = 3;
    }
}
