/*
 * Fills a city-picker list with three kinds of row, chosen by position: row 0 shows the located
 * city, row 1 shows a tips block, and every later row shows one city from the data list. All three
 * inflate the same layout and differ only in which of its three containers is visible. The
 * location row is passed to an optional LocationListener before it is filled. City rows compare
 * each city with the service's current city to show or hide the marker icon.
 */
package com.oblalor.jianzhi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.adapter.base.MBaseAdapter;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.service.CityService;
import com.oblalor.jianzhi.utils.ServiceFactory;

import java.util.List;

public class CityAdapter extends MBaseAdapter<City> {

    public static final int VIEW_TYPE_LOCATION = 0;

    public static final int VIEW_TYPE_TIPS = 1;

    public static final int VIEW_TYPE_CITY_DATA = 2;

    /**
     * Must stay greater than the largest value getItemViewType returns (2), since list views keep
     * recycled rows per type and need every type below the count.
     */
    private int VIEW_TYPE_COUNT = 3;

    private LocationListener mLocationListener;

    private CityService mCityService = (CityService) ServiceFactory.getService(ServiceFactory.CITY_SERVICE);

    /**
     * Callback given the location row's view and parent on every bind of that row, so the caller
     * can change the row each time it is drawn.
     */
    public interface LocationListener {
        void onReceiveLocation(int position, View convertView, ViewGroup parent);
    }

    public void setOnLocationListener(LocationListener locationListener) {
        this.mLocationListener = locationListener;
    }

    public CityAdapter(Activity context, List<City> datas) {

        super(context, datas);
    }

    @Override
    public int getViewTypeCount() {

        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 0 and 1 keep their own type; anything from 2 up maps to the city type, e.g.
        // position 7 gives 2.
        return position >= VIEW_TYPE_CITY_DATA ? VIEW_TYPE_CITY_DATA : position;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        int viewType = getItemViewType(position);

        CityAdapter.ViewHolder viewHolder = new ViewHolder();

        if (viewType == VIEW_TYPE_LOCATION) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_city_item, null);

                viewHolder.mLocationCityName = (TextView) convertView.findViewById(R.id.mLocationCityName);
                viewHolder.mLoading = (ProgressBar) convertView.findViewById(R.id.mLoading);
                viewHolder.mCurrentCityIcon = (ImageView) convertView.findViewById(R.id.mCurrentCityIcon);
                convertView.setTag(viewHolder);
            }

            // The three containers share one layout, so each bind shows this row's container and
            // hides the other two.
            convertView.findViewById(R.id.mLocationCityContainer).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.mTipsContainer).setVisibility(View.GONE);
            convertView.findViewById(R.id.mCityContainer).setVisibility(View.GONE);

            viewHolder = (CityAdapter.ViewHolder) convertView.getTag();

            // The listener runs before the name is set, so the text set below overwrites anything
            // it puts into mLocationCityName.
            if (mLocationListener != null) {
                mLocationListener.onReceiveLocation(position, convertView, parent);
            }

            // With no located city the row shows a fixed failure message instead of a name.
            City city = mCityService.getLocationCity();
            if (city != null) {
                viewHolder.mLocationCityName.setText(city.name);
            } else {
                viewHolder.mLocationCityName.setText("定位城市失败");
            }

        } else if (viewType == VIEW_TYPE_TIPS) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_city_item, null);

                viewHolder.mLocationCityName = (TextView) convertView.findViewById(R.id.mLocationCityName);
                viewHolder.mCurrentCityIcon = (ImageView) convertView.findViewById(R.id.mCurrentCityIcon);
                convertView.setTag(viewHolder);
            }

            convertView.findViewById(R.id.mLocationCityContainer).setVisibility(View.GONE);
            convertView.findViewById(R.id.mTipsContainer).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.mCityContainer).setVisibility(View.GONE);
        } else if (viewType == VIEW_TYPE_CITY_DATA) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_city_item, null);

                viewHolder.mCityName = (TextView) convertView.findViewById(R.id.mCityName);
                viewHolder.mCurrentCityIcon = (ImageView) convertView.findViewById(R.id.mCurrentCityIcon);
                convertView.setTag(viewHolder);
            }
            convertView.findViewById(R.id.mLocationCityContainer).setVisibility(View.GONE);
            convertView.findViewById(R.id.mTipsContainer).setVisibility(View.GONE);
            convertView.findViewById(R.id.mCityContainer).setVisibility(View.VISIBLE);

            viewHolder = (CityAdapter.ViewHolder) convertView.getTag();

            // Dereferenced below without a null check, so a current city must exist before any
            // city row is drawn.
            City currentCity = this.mCityService.getCurrentCity();

            // Fetched with the raw row position, with no offset for the two leading rows.
            City city = (City) getItem(position);
            // Cities are compared by their id field rather than as objects.
            if (city.id == currentCity.id) {
                viewHolder.mCurrentCityIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mCurrentCityIcon.setVisibility(View.GONE);
            }

            viewHolder.mCityName.setText(city.name);
        }

        return convertView;
    }

    /**
     * Holds child views found once at inflation and stored as the row's tag, so rebinding a
     * recycled row skips findViewById for them.
     */
    public class ViewHolder {

        public TextView mLocationCityName;

        public ProgressBar mLoading;

        public TextView mCityName;

        public ImageView mCurrentCityIcon;

    }
}
