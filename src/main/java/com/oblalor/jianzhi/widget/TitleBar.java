/*
 * A title bar that inflates title_bar into itself and offers setters for the title text, city
 * text, view visibility and click handlers of the back, city and save views. Every setter except
 * setCity checks that its view was found, so a layout missing that view is tolerated. setCity
 * requires bar_city to be present. setListener currently attaches nothing.
 */
package com.oblalor.jianzhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.jianzhi.R;

/**
 * 自定义标题栏 可根据自己的需要定制
 */
public class TitleBar extends RelativeLayout {


	// Layout
	RelativeLayout root;
	// Data
	LayoutInflater mInflater;
	TextView titleView;
	TextView cityView;
	TextView mBackImage;
	TextView mSaveTextView;

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TitleBar(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			// Inflating with a null parent drops the root's XML layout parameters, so the
			// parameters passed to addView decide its size.
			root = (RelativeLayout) mInflater.inflate(R.layout.title_bar, null);
		}
		addView(root, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		findView();
		setListener();
	}

	private void findView() {
		titleView = (TextView) findViewById(R.id.bar_title);
		cityView = (TextView) findViewById(R.id.bar_city);
		mBackImage = (TextView) findViewById(R.id.mBackImage);
		mSaveTextView = (TextView) findViewById(R.id.mSaveTextView);
	}

	/**
	 * visi takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setmSaveTextViewVisi(int visi) {
		if (mSaveTextView != null) {
			mSaveTextView.setVisibility(visi);
		}
	}

	public void setSaveClick(OnClickListener listener) {
		if (mSaveTextView != null) {
			mSaveTextView.setOnClickListener(listener);
		}
	}

	public void setmBackImageButtonClick(OnClickListener onBackImageClick){
		if(mBackImage != null){
			mBackImage.setOnClickListener(onBackImageClick);
		}
	}
	


	public void setCityViewClickListener(OnClickListener listener) {
		if (cityView != null) {
			cityView.setOnClickListener(listener);
		}
	}

	private void setListener() {

	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setCity(String city) {
		cityView.setText(city);
	}

	// 设置左上方图片的隐藏
	public void setBackImageHide(boolean isHide) {
		if (mBackImage != null) {
			if (isHide) {
				mBackImage.setVisibility(View.GONE);
			} else {
				mBackImage.setVisibility(View.VISIBLE);
			}
		}
	}

	// 设置cityView的隐藏
	public void setCityHide(boolean isHide) {
		if (cityView != null) {
			if (isHide) {
				cityView.setVisibility(View.GONE);
			} else {
				cityView.setVisibility(View.VISIBLE);
			}
		}
	}
}
