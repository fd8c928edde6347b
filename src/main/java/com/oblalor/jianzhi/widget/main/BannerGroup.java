/*
 * Lays its children side by side, child i at x = i * width, and pages by moving the group's scroll
 * offset. A drag moves the offset directly; on release snapToPage animates to a page through the
 * Scroller, which computeScroll steps on each redraw. Once startScroll is called, a Runnable
 * posted on the view advances one page per SCROLL_INTERVAL; a touch removes it and a release
 * reposts it. Page changes go to OnCurrentPageChanged, taps to OnItemClickListener.
 */
package com.oblalor.jianzhi.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal banner pager: its children are pages side by side, one group width each; a swipe or
 * the timer started by startScroll moves to the next page, a tap reports the page shown.
 */
public class BannerGroup extends ViewGroup {

    public interface OnItemClickListener {
        void onClick(int pageIndex, View currentchild);
    }

    public interface OnCurrentPageChanged {
        void onChanged(int currentIndex);
    }

    /**
     * Time each page stays before the timer moves on, in ms.
     */
    private static final int SCROLL_INTERVAL = 4000;

    /**
     * Drives the snap animation; computeScroll reads its current x.
     */
    private Scroller mScroller;
    private int mTouchSlop;
    /**
     * Page shown or being animated to; changed only by snapToPage.
     */
    private int mCurrentIndex;
    /**
     * Set by startScroll and never cleared here; decides whether a release restarts the timer.
     */
    private boolean mIsScrolling;
    /**
     * mDownX is the x at finger down, to tell a tap from a swipe; mLastX is the previous event's
     * x, for drag deltas.
     */
    private float mDownX;
    private float mLastX;
    private OnItemClickListener mOnItemClickListener;
    private OnCurrentPageChanged mOnCurrentPageChanged;

    /**
     * Moves one page on, from the last page back to the first, and runs again after the interval.
     */
    private Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0) {
                // With 3 pages, index 2 goes to (2+1)%3 = 0, so the timer wraps to the first page.
                snapToPage((mCurrentIndex + 1) % getChildCount());
            }
            // Reposts itself even with no children, so the timer runs until removed.
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public BannerGroup(Context context) {
        this(context, null);
    }

    public BannerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnCurrentPageChanged(OnCurrentPageChanged onCurrentPageChanged) {
        mOnCurrentPageChanged = onCurrentPageChanged;
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    /**
     * Starts turning the pages by the timer.
     */
    public void startScroll() {
        mIsScrolling = true;
        // Removing first keeps a second call from queueing a second timer.
        removeCallbacks(mAutoScroll);
        postDelayed(mAutoScroll, SCROLL_INTERVAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is forced to the group's full width; its height follows its own layout
            // params.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // As tall as the tallest child, within the parent's limits.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With width 720, page 2 spans 1440 to 2160.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (changed) {
            // After a size change the offset is reset so the current page lines up with the new
            // width.
            scrollTo(mCurrentIndex * width, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                // A touch stops the timer and freezes any snap in progress, so the drag starts
                // where the page is.
                removeCallbacks(mAutoScroll);
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    // Past the slop the parent is told not to intercept, so an enclosing scrolling
                    // view does not take the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                // Moving the finger left raises scroll x; the clamp to 0..(count-1)*width keeps
                // the drag within the first and last pages.
                scrollTo((int) Math.max(0, Math.min(maxScroll, getScrollX() + mLastX - event.getX())), 0);
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = event.getX() - mDownX;
                // Cancel, or a release within the slop, snaps back to the current page.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || Math.abs(dx) <= mTouchSlop) {
                    snapToPage(mCurrentIndex);
                    // A tap: no move beyond the slop before the finger went up.
                    if (event.getAction() == MotionEvent.ACTION_UP && mOnItemClickListener != null
                            && getChildCount() > 0) {
                        mOnItemClickListener.onClick(mCurrentIndex, getChildAt(mCurrentIndex));
                    }
                } else {
                    // Finger moved left (dx < 0) goes to the next page, right to the previous;
                    // snapToPage clamps at the ends.
                    snapToPage(dx < 0 ? mCurrentIndex + 1 : mCurrentIndex - 1);
                }
                if (mIsScrolling) {
                    // Only after startScroll does a release restart the timer, with a full
                    // interval.
                    postDelayed(mAutoScroll, SCROLL_INTERVAL);
                }
                break;
        }
        // Always true, so the group receives the rest of the gesture after DOWN.
        return true;
    }

    private void snapToPage(int page) {
        // With no children the clamp gives max(0, -1) = 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // Animates from the present offset to page * width over 500 ms.
        mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 500);
        invalidate();
        if (page != mCurrentIndex) {
            mCurrentIndex = page;
            if (mOnCurrentPageChanged != null) {
                mOnCurrentPageChanged.onChanged(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Asks for another frame until the Scroller has finished.
            postInvalidate();
        }
    }
}
