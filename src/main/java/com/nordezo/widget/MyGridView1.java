/*
 * A GridView that measures tall enough for all its rows, so the enclosing scrolling view does the
 * scrolling.
 */
package com.nordezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：高度量到能放下全部格子，放在下拉刷新的滚动视图里用
 */
public class MyGridView1 extends GridView {

	public MyGridView1(Context context) {
		super(context);
	}

	public MyGridView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit makes GridView measure every row; the value is shifted right
		// by two because the top two bits of a MeasureSpec hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
