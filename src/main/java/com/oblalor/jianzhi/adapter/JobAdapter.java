/*
 * Turns a list of jobs into rows that all use one item layout, caching each row's child views in a
 * ViewHolder stored as the view's tag. Binding copies the job's text fields into the row, picks
 * the status background from the apply status, and starts an asynchronous image load through the
 * shared image manager. The image view is tagged with its job, so an image that arrives after the
 * row is recycled is dropped.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.framework.net.KCError;
import com.oblalor.framework.net.KCImageMgr;
import com.oblalor.framework.net.KCListener;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.adapter.base.MBaseAdapter;
import com.oblalor.jianzhi.domain.Job;

import java.util.HashMap;
import java.util.List;

public class JobAdapter extends MBaseAdapter<Job> {

    /**
     * Three view types, as getItemViewType returns 0, 1 and 2; every type is bound as a job row.
     */
    private int VIEW_TYPE_COUNT = 3;

    public JobAdapter(Activity context, List<Job> datas) {

        super(context, datas);
    }

    @Override
    public int getViewTypeCount() {

        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Gives 0 and 1 for the first two positions and 2 from position 2 onward, e.g. position 9
        // gives 2.
        return position >= 2 ? 2 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);

        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_job_item, null);

            viewHolder.jobImage = (ImageView) convertView.findViewById(R.id.jobImage);
            viewHolder.jobStatusBG = (ImageView) convertView.findViewById(R.id.jobStatusBG);
            viewHolder.jobTitle = (TextView) convertView.findViewById(R.id.jobTitle);
            viewHolder.jobLocation = (TextView) convertView.findViewById(R.id.jobLocation);
            viewHolder.salary = (TextView) convertView.findViewById(R.id.salary);
            viewHolder.jobTime = (TextView) convertView.findViewById(R.id.jobTime);
            viewHolder.jobSalaryType = (TextView) convertView.findViewById(R.id.jobSalaryType);
            viewHolder.jobStatus = (TextView) convertView.findViewById(R.id.jobStatus);

            convertView.setTag(viewHolder);

        }

        // Read from the tag for both fresh and recycled rows, so both follow one binding path.
        JobAdapter.ViewHolder viewHolder = (JobAdapter.ViewHolder) convertView.getTag();
        // Final copy so the anonymous image listener can capture the holder.
        final JobAdapter.ViewHolder temp = viewHolder;

        final Job job = (Job) getItem(position);

        viewHolder.jobTitle.setText(job.getTitle());
        viewHolder.jobLocation.setText(job.getPost_area());
        viewHolder.salary.setText(String.valueOf(job.getSalary()));
        // Salary and its type go in separate views, the type prefixed with a slash; the dates are
        // joined as start~end.
        viewHolder.jobSalaryType.setText("/" + job.getSalary_type_str());
        viewHolder.jobTime.setText(job.getDate_start_str() + "~" + job.getDate_end_str());

        // Only the background comes from bindJobStatus; the status text is set separately from
        // getApply_status_str.
        bindJobStatus(viewHolder, job);
        viewHolder.jobStatus.setText(job.getApply_status_str());

        KCImageMgr imageMgr = KCImageMgr.getKCImageMgr(mContext, JZApplication.cachePool);

        // The headers on the shared manager are replaced with an empty map before each request.
        imageMgr.setHeaders(new HashMap<String, String>());
        // Clearing first stops a recycled row from showing the previous job's picture while the
        // new one loads.
        viewHolder.jobImage.setImageDrawable(null);
        viewHolder.jobImage.setTag(job);
        imageMgr.getKCBitmap(job.getImage(), new KCListener.ImageListener<Bitmap>() {

            @Override
            public void onPrepare(String url) {

            }

            @Override
            public void onRequestError(String url, KCError error) {

            }

            @Override
            public void onDataReturned(String url, Bitmap t) {

                // The image was cleared when the row was bound; an answer for a job the row no
                // longer shows is ignored.
                if (t != null && temp.jobImage.getTag() == job) {
                    temp.jobImage.setImageBitmap(t);
                }
            }

        }, 100, 100);
        return convertView;
    }

    public class ViewHolder {

        public ImageView jobImage;

        public ImageView jobStatusBG;

        public TextView jobTitle;

        public TextView jobLocation;

        public TextView salary;

        public TextView jobTime;

        public TextView jobSalaryType;

        public TextView jobStatus;

    }

    /**
     * Apply status -2 gets the job_end_status background; any other value, including unknown ones,
     * gets the normal one.
     */
    private void bindJobStatus(JobAdapter.ViewHolder viewHolder, Job job) {
        // 该值对应的名称为 job.getApply_status_str
        switch (job.getApply_status()) {
            case -2:
                viewHolder.jobStatusBG.setBackgroundResource(R.drawable.job_end_status);
                break;
            default:
                viewHolder.jobStatusBG.setBackgroundResource(R.drawable.job_status);
                break;
        }

    }
}
