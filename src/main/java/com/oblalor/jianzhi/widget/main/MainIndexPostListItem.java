/*
 * Renders one job posting as a list row. The constructors inflate a fixed item layout into this
 * view and cache its child views, and bindView then fills those views from a Job. bindView sets a
 * click handler that dispatches a detail URI carrying the job id, and it formats location, salary,
 * dates and status. It also shows or hides the ad and subsidy markers and rebuilds the tag strip
 * from scratch. The thumbnail is fetched through the shared image manager, with the job stored as
 * the image view's tag, so a row that a list adapter reuses can be rebound to a different job.
 */
package com.oblalor.jianzhi.widget.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.oblalor.jianzhi.domain.Job;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.Utils;

import java.util.HashMap;

public class MainIndexPostListItem extends RelativeLayout {

    private ImageView jobImage;

    private TextView jobTitle;

    private TextView jobLocation;

    private TextView salary;

    private TextView jobTime;

    private TextView jobSalaryType;

    private TextView jobStatus;

    private ImageView jobStatusBG;

    private LayoutInflater mInflater;

    private RelativeLayout root;

    private TextView mAdTypes;

    private TextView mHasSubsidy;

    private LinearLayout mPostTagsLayout;

    public MainIndexPostListItem(Context context) {
        super(context);
        initView();
    }

    public MainIndexPostListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainIndexPostListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * findView has to run after addView, because findViewById only searches views already attached
     * under this one. Inflating with a null parent drops the layout root's own params, so this
     * call supplies a MATCH_PARENT width and a WRAP_CONTENT height instead.
     */
    private void initView() {
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            root = (RelativeLayout) mInflater.inflate(R.layout.adapter_job_item, null);
        }

        addView(root, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        findView();

    }

    /**
     * Every id must exist in adapter_job_item; an id that is not found leaves its field null, and
     * bindView would then fail when it touches that field.
     */
    private void findView() {
        jobImage = (ImageView) findViewById(R.id.jobImage);
        jobStatusBG = (ImageView) findViewById(R.id.jobStatusBG);
        jobTitle = (TextView) findViewById(R.id.jobTitle);
        jobLocation = (TextView) findViewById(R.id.jobLocation);
        salary = (TextView) findViewById(R.id.salary);
        jobTime = (TextView) findViewById(R.id.jobTime);
        jobSalaryType = (TextView) findViewById(R.id.jobSalaryType);
        jobStatus = (TextView) findViewById(R.id.jobStatus);

        mAdTypes = (TextView) findViewById(R.id.mAdTypes);
        mHasSubsidy = (TextView) findViewById(R.id.mHasSubsidy);
        mPostTagsLayout = (LinearLayout) findViewById(R.id.mPostTagsLayout);
    }

    /**
     * An apply status of -2 selects the ended-job background; every other value, including unknown
     * ones, gets the normal status background.
     */
    private void bindJobStatus(Job item) {
        switch (item.getApply_status()) {
            case -2:
                jobStatusBG.setBackgroundResource(R.drawable.job_end_status);
                break;
            default:
                jobStatusBG.setBackgroundResource(R.drawable.job_status);
                break;
        }
    }

    /**
     * A null job does nothing and leaves the previous binding on screen. Each non-null call
     * replaces the click listener and all text, so the same row can be rebound to another job.
     */
    public void bindView(final Job item) {
        if (item != null) {

            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is appended as the job_id query parameter; for example, job id 42
                    // yields the detail URI followed by ?job_id=42.
                    UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianzhiDetail + "?job_id="
                            + String.valueOf(item.getId()));
                }
            });
            jobTitle.setText(item.getTitle());
            String distance;
            // A blank distance adds nothing to the location. Otherwise a space and km are
            // appended, so area X with distance 1.5 shows as X 1.5km.
            if (TextUtils.isEmpty(item.getDistance_long())) {
                distance = "";
            } else {
                distance = " " + item.getDistance_long() + "km";
            }
            jobLocation.setText(item.getPost_area() + distance);
            // A nonzero salary is shown with the salary type. A salary of exactly zero falls back
            // to the unit price and unit type.
            if (Double.compare(item.getSalary(), 0) != 0
                    && Double.compare(item.getSalary(), 0) != 0) {
                String salaryStr = String.valueOf(item.getSalary());
                if (!TextUtils.isEmpty(salaryStr)) {
                    // Strips a trailing .0 from the double's text: lastIndexOf equals length minus
                    // 2 only when .0 ends the string. So 150.0 becomes 150, while 150.5 is left
                    // unchanged.
                    if (salaryStr.lastIndexOf(".0") == salaryStr.length() - 2) {
                        salaryStr = salaryStr.replace(".0", "");
                    }
                }
                salary.setText(salaryStr + "元");
                jobSalaryType.setText("/" + item.getSalary_type_str());
            } else {
                // Applies the same trailing .0 trim to the unit price, so a unit price of 80.0
                // shows as 80元.
                String salaryStr = String.valueOf(item.getSalary_unit());
                if (!TextUtils.isEmpty(salaryStr)) {
                    if (salaryStr.lastIndexOf(".0") == salaryStr.length() - 2) {
                        salaryStr = salaryStr.replace(".0", "");
                    }
                }
                salary.setText(salaryStr + "元");
                jobSalaryType.setText("/" + item.getUnit_type_str());
            }

            // Start and end date strings are joined with a tilde into a single range.
            jobTime.setText(item.getDate_start_str() + "~" + item.getDate_end_str());
            bindJobStatus(item);
            jobStatus.setText(item.getApply_status_str());

            // The ad marker and the subsidy marker show only when their flag equals 1. Any other
            // value sets GONE, so the hidden marker takes no space in the row.
            if (item.getAd_types() == 1) {
                mAdTypes.setVisibility(View.VISIBLE);
            } else {
                mAdTypes.setVisibility(View.GONE);
            }

            if (item.getHas_subsidy() == 1) {
                mHasSubsidy.setVisibility(View.VISIBLE);
            } else {
                mHasSubsidy.setVisibility(View.GONE);
            }

            // The tag strip is cleared first because a reused row still holds the previous job's
            // tags. Tags that match either of the two guarantee labels, ignoring case, become a
            // fixed 62 by 16 dp badge image. Any other tag becomes a 12sp text chip. Both kinds
            // get a 2 dp left margin.
            mPostTagsLayout.removeAllViews();
            for (String str : item.getPost_tags()) {
                if (str.equalsIgnoreCase("斗米直付") || str.equalsIgnoreCase("斗米担保")) {
                    ImageView badgeView = new ImageView(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils
                            .dipToPixel(62), Utils.dipToPixel(16));
                    params.setMargins(Utils.dipToPixel(2), 0, 0, 0);
                    badgeView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.danbao));
                    mPostTagsLayout.addView(badgeView, params);
                } else {
                    TextView textView = new TextView(getContext());
                    textView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.post_item));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.setMargins(Utils.dipToPixel(2), 0, 0, 0);
                    textView.setText(str);
                    textView.setTextSize(12);
                    textView.setTextColor(getResources().getColor(
                            R.color.tab_item_normal_text_color));
                    mPostTagsLayout.addView(textView, params);
                }
            }

            // The image loads asynchronously; it is cleared here, and an answer that returns after
            // the row was rebound to another job is ignored.
            KCImageMgr imageMgr = KCImageMgr.getKCImageMgr(getContext(),
                    JZApplication.cachePool);
            // The shared manager's headers are reset to an empty map before each request.
            imageMgr.setHeaders(new HashMap<String, String>());
            jobImage.setImageDrawable(null);
            jobImage.setTag(item);
            // Requests a 100 by 100 bitmap. onPrepare and onRequestError are left empty, so only a
            // successful result changes the row.
            imageMgr.getKCBitmap(item.getImage(), new KCListener.ImageListener<Bitmap>() {

                @Override
                public void onPrepare(String urlStr) {

                }

                @Override
                public void onDataReturned(String urlStr, Bitmap result) {
                    // On a null result or an error the image view stays cleared.
                    if (result != null && jobImage.getTag() == item) {
                        jobImage.setImageBitmap(result);
                    }
                }

                @Override
                public void onRequestError(String urlStr, KCError error) {

                }
            }, 100, 100);
        }
    }
}
