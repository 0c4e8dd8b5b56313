/*
 * ScrollView that takes over a touch stream only when the gesture moves more vertically than
 * horizontally, so horizontal swipes still reach children such as a pager. A GestureDetector
 * judges the direction of each move. Its answer is combined with ScrollView's own intercept
 * decision.
 */
package com.nordezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖直方向拖动的 ScrollView，横向滑动留给里面的 ViewPager
 */
public class VerticalScrollView extends ScrollView {

	private GestureDetector mGestureDetector;

	public VerticalScrollView(Context context) {
		super(context);
		init(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every event, so it knows the gesture from its down event.
		boolean vertical = mGestureDetector.onTouchEvent(ev);
		// Both must agree: ScrollView must want to start dragging, and the latest move must be
		// mostly vertical.
		return super.onInterceptTouchEvent(ev) && vertical;
	}

	private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true makes the detector report true for the down event, so at that point
			// only ScrollView's own decision matters.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// distanceX and distanceY are the deltas since the previous scroll event, so direction
			// is judged per move: dx 3, dy 10 counts as vertical.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
}
