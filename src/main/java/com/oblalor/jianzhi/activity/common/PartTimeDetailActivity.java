/*
 * Shows a part-time job detail whose apply button opens a single-choice pop-up window built with
 * the bottom bar view. onCreate must run initData before initPopWindow, because the window is
 * created with the list that initData fills. Confirming the window shows the selected index in a
 * toast.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.widget.SingleChoicePopWindow;

import java.util.ArrayList;
import java.util.List;

public class PartTimeDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mPartTimeDetailBottomBar;
    private SingleChoicePopWindow mSingleChoicePopWindow;
	private List<String> mSingleDataList;
    private LinearLayout mApplyBtn;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parttime_detail);
		
		mPartTimeDetailBottomBar = (LinearLayout) findViewById(R.id.mPartTimeDetailBottomBar);
		
		mApplyBtn = (LinearLayout) findViewById(R.id.mApplyBtn);
		mApplyBtn.setOnClickListener(this);
		
		initData();
		initPopWindow();
	}

	/**
	 * Fills three labels, numbered 0 to 2, as the choices offered in the window.
	 */
	public void initData(){
		mSingleDataList = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			String strItem = "sample_item -->" + i;
			mSingleDataList.add(strItem);
		}
	}
	
	public void initPopWindow(){
		mSingleChoicePopWindow = new SingleChoicePopWindow(PartTimeDetailActivity.this, mPartTimeDetailBottomBar, mSingleDataList);
		mSingleChoicePopWindow.setTitle("请选择工作地点(每日最多报名三个职位噢)");
		// The OK button only reports getSelectItem in a toast; the selection is not used any
		// further.
		mSingleChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selItem = mSingleChoicePopWindow.getSelectItem();
				Toast.makeText(PartTimeDetailActivity.this, "selItem = " + selItem, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void showSingleChoiceWindow(){
		mSingleChoicePopWindow.show(true);		
	}

	@Override
	public void onClick(View v) {
		// Only the apply button is handled; any other view falls through to default.
		switch (v.getId()) {
		case R.id.mApplyBtn:
			showSingleChoiceWindow();
			break;

		default:
			break;
		}
	}
	
	
}
