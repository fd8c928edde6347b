/*
 * Builds three kinds of dialog (alert, confirm and progress) from one layout, dialog_simple, by
 * showing or hiding its panels and filling in its title, message and buttons. Callers fill a
 * Builder, and create() hands it to a shared SimpleDialog instance. setDefault swaps that
 * instance, so a subclass that overrides the create methods changes every dialog built afterwards.
 * Each button click dismisses the dialog before calling the builder's listener.
 */
package com.oblalor.jianzhi.rpc.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.oblalor.jianzhi.R;

public class SimpleDialog {

	public static final int ALERT = 0x1;
	public static final int CONFIRM = 0x2;
	public static final int PROGRESS = 0x3;

	private static SimpleDialog defaultImpl;
	
	/**
	 * The instance is created lazily on first use; synchronized so that two threads cannot each
	 * create one.
	 */
	static synchronized SimpleDialog getDefault() {
		if (defaultImpl == null) {
			defaultImpl = new SimpleDialog();
		}
		return defaultImpl;
	}
	
	public static synchronized void setDefault(SimpleDialog impl) {
		defaultImpl = impl;
	}
	
	Dialog onCreateDialog(Builder builder) {
		Dialog dialog = null;
		// Any type other than CONFIRM or PROGRESS, including unknown values, gives an alert.
		switch (builder.mType) {
		case CONFIRM:
			dialog = createConfirmDialog(builder);
			break;
		case PROGRESS:
			dialog = createProgressDialog(builder);
			break;
		case ALERT:
		default:
			dialog = createAlertDialog(builder);
			break;
		}
		return dialog;
	}

	protected Dialog createAlertDialog(final Builder builder) {
		final Dialog dlg = getDialog(builder.mActivity);
		dlg.setCancelable(builder.mCancelable);

		// The shared layout holds every control, so each kind hides the ones it does not use.
		dlg.findViewById(R.id.progressbar).setVisibility(View.GONE);
		dlg.findViewById(R.id.two_btn_panel).setVisibility(View.GONE);
		dlg.findViewById(R.id.one_btn_panel).setVisibility(View.VISIBLE);

		TextView title = ((TextView) dlg.findViewById(R.id.title));
		TextView message = ((TextView) dlg.findViewById(R.id.message));
		Button btn = ((Button) dlg.findViewById(R.id.one_btn));

		title.setText(builder.mTitle);
		message.setText(builder.mMessage);
		btn.setText(builder.mPositiveButtonText);
		btn.setTextColor(Color.parseColor("#22b500"));
		// The dialog is dismissed first, so the listener runs after it closes; a null listener
		// leaves a button that only dismisses.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (builder.mPositiveButtonListener != null) {
					builder.mPositiveButtonListener.onClick(v);
				}
			}
		});
		
		return dlg;
	}
	
	protected Dialog createConfirmDialog(final Builder builder) {
		final Dialog dlg = getDialog(builder.mActivity);
		dlg.setCancelable(builder.mCancelable);

		dlg.findViewById(R.id.progressbar).setVisibility(View.GONE);
		dlg.findViewById(R.id.two_btn_panel).setVisibility(View.VISIBLE);
		dlg.findViewById(R.id.one_btn_panel).setVisibility(View.GONE);

		TextView title = ((TextView) dlg.findViewById(R.id.title));
		TextView message = ((TextView) dlg.findViewById(R.id.message));
		// Left alignment is applied only in confirm dialogs; alerts ignore isMessageLeft.
		if (builder.isMessageLeft) {
			message.setGravity(Gravity.LEFT);
		}
		// The right button is the positive one and the left button the negative one.
		Button pstBtn = ((Button) dlg.findViewById(R.id.right_btn));
		Button negBtn = ((Button) dlg.findViewById(R.id.left_btn));

		title.setText(builder.mTitle);
		message.setText(builder.mMessage);
		pstBtn.setText(builder.mPositiveButtonText);
		pstBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (builder.mPositiveButtonListener != null) {
					builder.mPositiveButtonListener.onClick(v);
				}
			}
		});
		negBtn.setText(builder.mNegativeButtonText);
		negBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (builder.mNegativeButtonListener != null) {
					builder.mNegativeButtonListener.onClick(v);
				}
			}
		});
		
		return dlg;
	}

	protected Dialog createProgressDialog(final Builder builder) {
		Dialog dlg = getDialog(builder.mActivity);
		dlg.setCancelable(builder.mCancelable);

		dlg.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		// Progress dialogs hide the whole button panel, so they close only when the user cancels
		// (if mCancelable is true) or the caller dismisses them.
		dlg.findViewById(R.id.btn_panel).setVisibility(View.GONE);

		TextView title = ((TextView) dlg.findViewById(R.id.title));
		TextView message = ((TextView) dlg.findViewById(R.id.message));

		title.setText(builder.mTitle);
		message.setText(builder.mMessage);
		return dlg;
	}

	private Dialog getDialog(Activity activity) {
		final Dialog dlg = new Dialog(activity);
		Window win = dlg.getWindow();
		// requestFeature must come before setContentView, or Android throws.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		dlg.setContentView(R.layout.dialog_simple);
		// Set after the content is added, so the dialog spans the screen width; the transparent
		// background leaves only the layout's own drawing visible.
		win.getAttributes().width = LayoutParams.MATCH_PARENT;
		return dlg;
	}

	/**
	 * Holds dialog settings with defaults of alert type, cancelable, and fixed title and button
	 * texts; each call to create() builds a new dialog.
	 */
	public static class Builder {
		int mType = ALERT;
		String mTitle = "提示";
		String mMessage;
		String mPositiveButtonText = "确定";
		String mNegativeButtonText = "取消";
		View.OnClickListener mPositiveButtonListener;
		View.OnClickListener mNegativeButtonListener;
		boolean mCancelable = true;
		Activity mActivity;
		boolean isMessageLeft;

		public Builder(Activity c) {
			mActivity = c;
		}

		public Builder setMessageLeft(boolean bValue) {
			isMessageLeft = bValue;
			return this;
		}

		public Builder setType(int type) {
			this.mType = type;
			return this;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		/**
		 * Sets both the text and the listener; null text shows an empty button.
		 */
		public Builder setPositiveButtonListener(String text,
				View.OnClickListener listener) {
			this.mPositiveButtonText = text;
			this.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButtonListener(String text,
				View.OnClickListener listener) {
			this.mNegativeButtonText = text;
			this.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}

		public Dialog create() {
			return getDefault().onCreateDialog(this);
		}
	}

}
