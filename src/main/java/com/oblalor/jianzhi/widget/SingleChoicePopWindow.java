/*
 * Builds a full-width pop-up from an inflated layout whose list starts with row 0 checked. The
 * owner sets a title and an OK listener, calls show(true), and then reads getSelectItem and
 * getInvitationCode. OK runs the listener before dismissing, so the listener can still read the
 * checked row and the code typed. Cancel only dismisses.
 */
package com.oblalor.jianzhi.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblalor.jianzhi.R;

import java.util.List;

/**
 * Bottom pop-up with a title, a single-choice list (first row checked at start), an optional
 * invitation code board, and OK / cancel buttons; OK runs its listener and closes.
 */
public class SingleChoicePopWindow extends PopupWindow {

    /**
     * View whose window the pop-up is shown in by show(true).
     */
    private View mAnchor;

    private TextView mTitle;

    private ListView mListView;

    private InvitationCodeInput mInvitationCode;

    /**
     * May stay null; OK then only closes the pop-up.
     */
    private View.OnClickListener mOnOKButtonListener;

    public SingleChoicePopWindow(Activity activity, View anchor, List<String> datas) {
        super(activity);
        mAnchor = anchor;
        View content = View.inflate(activity, R.layout.popwindow_listview_layout, null);
        mTitle = (TextView) content.findViewById(R.id.tvTitle);
        mListView = (ListView) content.findViewById(R.id.lv);
        mInvitationCode = (InvitationCodeInput) content.findViewById(R.id.mInvitationCode);
        mListView.setAdapter(new ArrayAdapter<String>(activity, R.layout.adapter_single_choice_item, datas));
        // Row 0 is checked up front, so getSelectItem gives 0 if the user taps nothing.
        mListView.setItemChecked(0, true);
        content.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the list and code board can still be
                // read.
                if (mOnOKButtonListener != null) {
                    mOnOKButtonListener.onClick(v);
                }
                dismiss();
            }
        });
        content.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the invitation code board can take the keyboard.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnOKButtonListener(View.OnClickListener listener) {
        mOnOKButtonListener = listener;
    }

    public int getSelectItem() {
        // Returns the checked row, or ListView.INVALID_POSITION when none is checked.
        return mListView.getCheckedItemPosition();
    }

    public void enableInvitationCodeBoard(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden board takes no height in the wrap-content
        // pop-up.
        mInvitationCode.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public String getInvitationCode() {
        return mInvitationCode.getInvitationCode();
    }

    /**
     * Shows the pop-up at the bottom of the anchor's window, or closes it.
     */
    public void show(boolean show) {
        if (show) {
            // With Gravity.BOTTOM and zero offsets it sits at the bottom edge of the anchor's
            // window; the anchor's own position plays no part.
            showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }
}
