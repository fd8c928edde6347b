/*
 * Provides the shared pop-up shell for column selectors. It inflates the selector layout into
 * itself, then becomes the content of a PopupWindow sized to the display. The bar's done and
 * cancel buttons call done and cancel, and a tap outside the inner panel also cancels. Subclasses
 * fill mSelectorContainer and adapterList through putList. Selection events pass through the
 * SelectorChanged methods, which forward to the single listener set by setOnSelectedListener and
 * are dropped when none is set.
 */
package com.oblalor.jianzhi.widget.popselector;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.oblalor.jianzhi.R;

import java.util.ArrayList;

/**
 * 多列Selector自定义控件
 *
 */
public abstract class Selector<T> extends RelativeLayout implements SelectorChanged {

    protected LayoutInflater mInflater;

    /**
     * Holds one adapter per column, filled by subclasses; an adapter's index here is its column
     * number.
     */
    protected ArrayList<T> adapterList = new ArrayList<T>();

    Selector(Context context) {
        super(context);
        initView();
    }

    Selector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    Selector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected View root;

    protected LinearLayout mSelectorContainer;

    protected LinearLayout mContainerRoot;

    protected SelectorBar mSelectorBar;

    private PopupWindow popupWindow;

    private SelectorChanged selectorChanged;

    private int defaultHeight = 150;

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public Selector setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
        return this;
    }

    public Selector setOnSelectedListener(SelectorChanged selectedListener) {
        this.selectorChanged = selectedListener;
        return this;
    }

    /**
     * The order of these steps matters: findView needs root to be attached, and setListener needs
     * the views that findView found. The popup takes the display width and height as read at
     * construction and is not resized afterwards.
     */
    private void initView() {
        mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            root = mInflater.inflate(R.layout.pop_selector, null);
        }

        addView(root, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        findView();
        popupWindow = new PopupWindow(getContext());
        setListener();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);

        popupWindow.setContentView(this);
        popupWindow.setAnimationStyle(R.style.selector_pop_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0fffffff));
    }

    private void findView() {
        mSelectorBar = (SelectorBar) findViewById(R.id.mSelectorBar);
        mSelectorContainer = (LinearLayout) findViewById(R.id.mSelectorContainer);
        mContainerRoot = (LinearLayout) findViewById(R.id.mContainerRoot);
    }

    private void setListener() {
        if (mSelectorBar != null) {
            mSelectorBar.setOnDoneListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    done();
                }
            });
            mSelectorBar.setOnCancelListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }

        // Any click on this view that no child consumes cancels the selector, which covers taps on
        // the area around the panel.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        if (mContainerRoot != null) {
            // Swallows clicks so taps inside the panel do not reach the outer cancel handler
            mContainerRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public abstract Selector putList(ArrayList<String>... list);

    /**
     * A static convenience that ignores a null selector.
     */
    public static void show(Selector selector,
                            View anchorViewParent) {
        if (selector != null) {
            selector.show(anchorViewParent);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Dismisses the popup and then notifies onSelectedCancel, even when the popup was not showing.
     */
    public void cancel() {
        dismiss();
        onSelectedCancel();
    }

    /**
     * The base version only dismisses; MultiSelector overrides it to also report every row.
     */
    public void done() {
        dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * A null anchor does nothing. If the popup is already visible it is dismissed and shown again,
     * not stacked. Gravity.FILL at offset 0,0 places it over the anchor's window.
     */
    public void show(View anchorViewParent) {
        if (anchorViewParent != null && popupWindow != null) {
            if (popupWindow.isShowing()) {
                dismiss();
            }
            popupWindow.showAtLocation(anchorViewParent, Gravity.FILL, 0, 0);

        }
    }

    /**
     * Each of the three callbacks forwards to the registered listener, or is ignored when none is
     * set.
     */
    @Override
    public void onSelectedChanged(SelectState selectState) {
        if (selectorChanged != null) {
            selectorChanged.onSelectedChanged(selectState);
        }
    }

    @Override
    public void onSelectedDone(SelectState selectState) {
        if (selectorChanged != null) {
            selectorChanged.onSelectedDone(selectState);
        }
    }

    @Override
    public void onSelectedCancel() {
        if (selectorChanged != null) {
            selectorChanged.onSelectedCancel();
        }
    }

    /**
     * setTitleHint and setTitle return this for chaining, and both do nothing when the layout has
     * no SelectorBar.
     */
    public Selector setTitleHint(String hint) {
        if (mSelectorBar != null) {
            mSelectorBar.setTitleHint(hint);
        }
        return this;
    }

    public Selector setTitle(String title) {
        if (mSelectorBar != null) {
            mSelectorBar.setTitle(title);
        }
        return this;
    }
}
