/*
 * A Gallery whose fling, whatever its speed, moves exactly one item by turning it into a single
 * left or right key press.
 */
package com.nordezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告栏用的 Gallery：一次滑动只移动一项。onKeyDown 可以收到 null 事件（定时器就是这样翻页的）。
 */
public class BetterGallery extends Gallery {

	public BetterGallery(Context context) {
		super(context);
	}

	public BetterGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BetterGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		// A rightward finger move steps to the previous item; if either event is null the gallery
		// steps to the next.
		if (e1 != null && e2 != null && e2.getX() > e1.getX()) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		// Returning true marks the fling as handled, so no further fling handling runs.
		return true;
	}
}
