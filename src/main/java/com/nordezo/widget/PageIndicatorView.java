/*
 * Draws one dot per page, centred in a row, with the current page white and the rest gray. Callers
 * set the page count and then move the current page; any change redraws the view.
 */
package com.nordezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告栏下方的圆点指示器：一页一个点，当前页的点是白色，其余是灰色
 */
public class PageIndicatorView extends View {

	private int mTotalPage = 0;
	private int mCurrentPage = 0;
	private Paint mPaint;

	public PageIndicatorView(Context context) {
		super(context);
		init();
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * 设置总页数（点的个数）
	 */
	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
		// Keeps the selection in range when the count shrinks: current 4 with a new total of 3
		// resets to 0.
		if (mCurrentPage >= totalPage) {
			mCurrentPage = 0;
		}
		invalidate();
	}

	/**
	 * 设置当前页，超出范围的值不处理
	 */
	public void setCurrentPage(int currentPage) {
		// Out-of-range values are ignored, and redraw happens only on a real change.
		if (currentPage < 0 || currentPage >= mTotalPage) {
			return;
		}
		if (mCurrentPage != currentPage) {
			mCurrentPage = currentPage;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTotalPage <= 0) {
			return;
		}
		int h = getHeight();
		// Radius is a quarter of the height and the gap is one diameter. For height 20 and 3
		// pages: radius 5, gap 10, row width 3*10+2*10 = 50, so the first centre is at
		// (viewWidth-50)/2+5.
		float radius = h / 4f;
		float space = radius * 2;
		float width = mTotalPage * radius * 2 + (mTotalPage - 1) * space;
		float x = (getWidth() - width) / 2f + radius;
		float y = h / 2f;
		for (int i = 0; i < mTotalPage; i++) {
			mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x, y, radius, mPaint);
			x += radius * 2 + space;
		}
	}
}
