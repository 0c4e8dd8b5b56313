/*
 * GridView that reports the full height of all its rows, so that an enclosing scroll container can
 * scroll it as one block.
 */
package com.pay.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView：按全部内容的高度测量，不滚动、不被压缩
 */
public class NoCompressGrid extends GridView {

	public NoCompressGrid(Context context) {
		super(context);
	}

	public NoCompressGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
		// fit; AT_MOST with this huge bound makes the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
