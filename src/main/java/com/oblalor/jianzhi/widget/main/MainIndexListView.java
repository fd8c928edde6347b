/*
 * A ListView that steps aside during horizontal swipes so that a horizontally scrolling child can
 * handle them. onInterceptTouchEvent records where a gesture goes down. It marks the gesture as
 * sliding once horizontal travel exceeds the touch slop while vertical travel stays under it. It
 * then rewrites the moves and the final up into ACTION_CANCEL. The state in downX, downY and
 * isSliding is reset on each down.
 */
package com.oblalor.jianzhi.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 横向滑动时将事件改为ACTION_CANCEL，并且不拦截，避免与横向滑动控件冲突
 */
public class MainIndexListView extends ListView {
	private int mTouchSlop;
	private int downX;
	private int downY;
	private boolean isSliding;
	
    public MainIndexListView(Context context) {
        super(context);
        initView();
    }

    public MainIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public MainIndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView() {
    	// The platform's scaled touch slop, the distance in pixels a finger must move before the
    	// move counts as a drag.
    	mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    /**
     * 横向滑动时把事件改为ACTION_CANCEL，且不拦截TouchEvent
     */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Raw screen coordinates are used so that the start point and later points are
				// compared in the same frame, whatever the list's own offset.
				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				isSliding = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				int moveX = (int) event.getRawX();
				if (Math.abs(moveX - downX) > mTouchSlop
						&& Math.abs((int) event.getRawY() - downY) < mTouchSlop) {
					isSliding = true;
					{
						// Turn the action into ACTION_CANCEL.
						// Rewriting the shared event into CANCEL, with the pointer index kept,
						// makes the list drop its pending press or click instead of acting on it.
						event.setAction((event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
							| MotionEvent.ACTION_CANCEL);
					}
				}
				break;
			}

			// A sliding gesture is also cancelled on lift, so the list never treats the release as
			// a click.
			case MotionEvent.ACTION_UP: {
				if (isSliding) {
					// Send ACTION_CANCEL
					event.setAction((event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
							| MotionEvent.ACTION_CANCEL);
				}
				// Cleared after the lift so that the next gesture starts out not sliding.
				isSliding = false;
				break;
			}

			default:
				break;
		}

		// 横向滑动时不拦截
		return (!super.onInterceptTouchEvent(event) || isSliding) ? false : true;
	}
}
