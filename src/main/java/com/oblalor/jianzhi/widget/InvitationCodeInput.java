/*
 * A five-box code entry row. A hidden EditText takes the keystrokes, and its text is copied one
 * character per TextView box. The constructors must call initView, then initData, then
 * setListener: initData needs the views that initView finds, and setListener needs the pad and the
 * hidden field. Tapping the pad focuses the hidden field and forces the soft keyboard open. Each
 * changed text updates mResult, redraws the boxes and, if verifyInvitationCode passes, reports the
 * code to the listener.
 */
package com.oblalor.jianzhi.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class InvitationCodeInput extends LinearLayout {

	public final String TAG = getClass().getSimpleName();
	/**
	 * 设置到的邀请码最大位数
	 */
	private final int MAX_INVITATION_CODE_LENGTH = 5;

	// Layout
	LinearLayout mRoot;
	View mNumberPad;
	TextView mNumber1;
	TextView mNumber2;
	TextView mNumber3;
	TextView mNumber4;
	TextView mNumber5;
	EditText mInvisibleTextEdit;

	// Data
	String mResult;
	LayoutInflater mInflater;
	List<TextView> mTextViewList;

	// Listener
	InvitationCodeInputListener mListener;

	/**
	 * When true, the listener fires only at exactly five characters; when false, it fires on every
	 * change, including an empty one.
	 */
	boolean mIsFixedLength = true;

	/**
	 * During initData no watcher is attached yet, so this only sets mResult to "" there, which
	 * later equals and length calls rely on. Called later, clearing the field fires the watcher
	 * first, while mResult still holds the old code.
	 */
	public void reset() {
		for (TextView view : mTextViewList)
			view.setText("");
		mInvisibleTextEdit.setText("");
		mResult = "";
	}

	private void initView() {
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			mRoot = (LinearLayout) mInflater.inflate(
					R.layout.invite_code, null);
		}
		addView(mRoot, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		findView();
	}

	private void initData() {
		// Insertion order fixes which box shows which character position.
		mTextViewList = new ArrayList<TextView>(5);
		mTextViewList.add(mNumber1);
		mTextViewList.add(mNumber2);
		mTextViewList.add(mNumber3);
		mTextViewList.add(mNumber4);
		mTextViewList.add(mNumber5);
		mInvisibleTextEdit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						MAX_INVITATION_CODE_LENGTH) });
		reset();
	}

	private void findView() {
		mNumber1 = (TextView) findViewById(R.id.invite_code_number_1);
		mNumber2 = (TextView) findViewById(R.id.invite_code_number_2);
		mNumber3 = (TextView) findViewById(R.id.invite_code_number_3);
		mNumber4 = (TextView) findViewById(R.id.invite_code_number_4);
		mNumber5 = (TextView) findViewById(R.id.invite_code_number_5);
		mNumberPad = findViewById(R.id.invite_code_input);
		mInvisibleTextEdit = (EditText) findViewById(R.id.invite_code_receiver);
	}

	private void setListener() {
		mNumberPad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Touch-mode focusability is needed for requestFocus to take effect while the user
				// is touching the screen.
				mInvisibleTextEdit.setFocusableInTouchMode(true);
				mInvisibleTextEdit.requestFocus();
				mInvisibleTextEdit
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								MAX_INVITATION_CODE_LENGTH) });
				// 强制弹出输入法
				imm.showSoftInput(mInvisibleTextEdit, InputMethodManager.SHOW_FORCED);
			}
		});

		mInvisibleTextEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 根据text完成number的绘制
				DLog.i(TAG, "afterTextChanged:" + s.toString());
				// Skips the redraw and the notify when the text matches mResult, e.g. after
				// setInvitationCode has already stored it.
				if (s.toString().equals(mResult)) {
					return;
				}
				mResult = String.copyValueOf(s.toString().toCharArray());
				updateUi();
				notifyListener();
			}
		});
	}

	private void updateUi() {
		// For mResult "AB3", boxes one to three show A, B and 3, and boxes four and five are
		// cleared.
		final int len = mResult.length();
		for (int i = 0; i < len; i++) {
			mTextViewList.get(i).setText("" + mResult.charAt(i));
		}
		for (int i = len; i < MAX_INVITATION_CODE_LENGTH; i++) {
			mTextViewList.get(i).setText("");
		}
	}

	/**
	 * 核实邀请码是否有效
	 */
	private boolean verifyInvitationCode(String verify) {
		// With a fixed length, "123" fails and "12345" passes; without it, any value passes.
		if (mIsFixedLength && mResult.length() != MAX_INVITATION_CODE_LENGTH)
			return false;
		return true;
	}

	private void notifyListener() {
		if (mListener != null && verifyInvitationCode(mResult)) {
			mListener.onInputFinished(mResult);
		}
	}

	public void setFixedLength(boolean isFixed) {
		mIsFixedLength = isFixed;
	}

	public boolean getIsFixedLength() {
		return mIsFixedLength;
	}

	public void setInputListener(InvitationCodeInputListener listener) {
		mListener = listener;
	}

	public String getInvitationCode() {
		return mResult;
	}

	public void setInvitationCode(String invitationCode) {
		// Setting the hidden field fires afterTextChanged, which updates mResult and notifies the
		// listener; the UI update here then repeats with the new value.
		if (invitationCode == null || mResult.equals(invitationCode))
			return;
		mInvisibleTextEdit.setText(invitationCode);
		updateUi();
	}

	public InvitationCodeInput(Context context) {
		super(context);
		initView();
		initData();
		setListener();
	}

	public InvitationCodeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initData();
		setListener();
	}

	/**
	 * updateUi indexes the emptied list afterwards, so the field should get no more text. The
	 * keyboard is hidden only while the input method manager reports itself active.
	 */
	public void destroy() {
		mTextViewList.clear();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInvisibleTextEdit.setFocusableInTouchMode(true);
		mInvisibleTextEdit.clearFocus();
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mInvisibleTextEdit.getWindowToken(), 0);
		}
	}

	public interface InvitationCodeInputListener {
		void onInputFinished(String result);
	}
}
