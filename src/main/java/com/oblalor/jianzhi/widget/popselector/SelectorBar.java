/*
 * Shows the selector's header with cancel and done buttons and a title field. It inflates a fixed
 * bar layout into itself at construction and looks up the three text views. Selector then installs
 * the click handlers and title text through its setters. Each setter does nothing when its view is
 * absent from the layout.
 */
package com.oblalor.jianzhi.widget.popselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.jianzhi.R;

/**
 * 选择器顶部显示view
 *
 */
public class SelectorBar extends RelativeLayout {

    TextView mDone;

    TextView mCancel;

    TextView mSelectedValue;

    LayoutInflater mInflater;

    View root;

    public SelectorBar(Context context) {
        super(context);
        initView();
    }

    public SelectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The layout is inflated with a null parent and added at MATCH_PARENT in both directions. The
     * lookups run after addView, so they can find the children now attached under this view.
     */
    private void initView() {
        mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            root = mInflater.inflate(R.layout.widget_selector_bar, null);
        }

        addView(root, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCancel = (TextView) findViewById(R.id.mCancel);
        mDone = (TextView) findViewById(R.id.mDone);
        mSelectedValue = (TextView)findViewById(R.id.mSelectedValue);
    }

    public void setOnCancelListener(OnClickListener onCancelListener) {
        if (mCancel != null) {
            mCancel.setOnClickListener(onCancelListener);
        }
    }

    public void setOnDoneListener(OnClickListener onDoneListener) {
        if (mDone != null) {
            mDone.setOnClickListener(onDoneListener);
        }
    }

    /**
     * A TextView shows its hint only while its text is empty, so any title set through setTitle
     * hides this hint.
     */
    public void setTitleHint(String hint) {
        if (mSelectedValue != null) {
            mSelectedValue.setHint(hint);
        }
    }

    public void setTitle(String title) {
        if (mSelectedValue != null) {
            mSelectedValue.setText(title);
        }
    }


}
