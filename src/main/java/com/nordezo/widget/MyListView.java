/*
 * A ListView with a pull-down header and a load-more footer. Touch events drive a four-state
 * machine, DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and each change goes through
 * changeHeaderViewByState, which sets the header's arrow, spinner, text and top padding. Scroll
 * callbacks record the first visible row for the touch code and whether the last row is on screen;
 * coming to rest there calls loadMore. The owner ends each round with onRefreshComplete or
 * onLoadMoreComplete, which reopen the gates.
 */
package com.nordezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

import java.util.Date;

/**
 * 下拉刷新、滚到底部加载更多的 ListView。
 * 头部 (head) 和底部 (footer) 不可选中，所以行的 id 就是数据的下标。
 * 一次下拉只调用一次 onRefresh，直到 onRefreshComplete；
 * 一次滚到底只调用一次 onLoadMoreListener，直到 onLoadMoreComplete。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; the values only need to be distinct.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	// 头部露出的距离是手指移动距离的 1/RATIO
	private final static int RATIO = 3;

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Measured once in init; a top padding of minus this height hides the header.
	 */
	private int headContentHeight;

	// startY 在一次触摸中只记录一次
	private boolean isRecored;
	/**
	 * Y of the touch where the pull began, read only while isRecored is true.
	 */
	private int startY;
	/**
	 * Updated by onScroll; a pull is recorded only when row 0, the header, is the first visible
	 * row.
	 */
	private int firstItemIndex;
	private int state;
	/**
	 * Set on reaching RELEASE_To_REFRESH, so dropping back to PULL_To_REFRESH plays the reverse
	 * arrow animation once.
	 */
	private boolean isBack;
	private OnRefreshListener refreshListener;

	private View footView;
	private ProgressBar pbarLoadMore;
	private TextView tvLoadMore;
	private boolean isLastVisible;
	/**
	 * Blocks further loadMore calls until onLoadMoreComplete clears it.
	 */
	private boolean isLoadingMore;
	private OnLoadMoreListener loadMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMoreListener();
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to its own height keeps the header out of view until a
		// pull.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.footer, this, false);
		pbarLoadMore = (ProgressBar) footView.findViewById(R.id.pbar_load_more);
		tvLoadMore = (TextView) footView.findViewById(R.id.tv_load_more);
		addFooterView(footView, null, false);

		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		changeHeaderViewByState();
		// Puts the footer into its idle look and clears isLoadingMore.
		onLoadMoreComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// totalItemCount includes the header and footer; first 5 with 10 visible of 15 total means
		// the footer is on screen.
		isLastVisible = totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that comes to rest with the footer in view asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && isLastVisible) {
			loadMore();
		}
	}

	private void loadMore() {
		// No load while a refresh is running or a load is still pending.
		if (loadMoreListener == null || isLoadingMore || state == REFRESHING) {
			return;
		}
		// Only the header and footer: there is nothing to continue from.
		if (getAdapter() == null
				|| getAdapter().getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		// Set before calling the listener, so a listener that calls onLoadMoreComplete at once
		// reopens the gate; the footer keeps its idle text unless onLoadMoreBegin is called.
		isLoadingMore = true;
		loadMoreListener.onLoadMoreListener();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// If the list is not at the top on DOWN, a later MOVE can still record the start
				// once scrolling reaches the header.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release decides: a short pull collapses the header, while a pull past the
				// threshold starts the refresh and calls onRefresh once.
				if (state != REFRESHING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						refreshListener.onRefresh();
					}
				}
				// Clearing these makes the next gesture record a new start point.
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Example with a 60-pixel header: a 150-pixel pull shows 50 pixels (padding
					// -10) and stays PULL_To_REFRESH; at 180 pixels, 60 is reached, padding 0, and
					// the state becomes RELEASE_To_REFRESH.
					int pull = tempY - startY;
					if (state == RELEASE_To_REFRESH) {
						// Keeps the list pinned at the top while the header is being pulled.
						setSelection(0);
						if (pull / RATIO < headContentHeight && pull > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						if (pull / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					// The first downward move of a recorded touch leaves DONE, and the padding
					// below is applied in the same MOVE.
					if (state == DONE && pull > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
						headView.setPadding(0, pull / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// The reverse flip plays only when coming back from RELEASE_To_REFRESH; entering from
			// DONE shows the arrow without animation.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Padding 0 keeps the whole header in view while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * 刷新结束：收起头部，记下更新时间，下一次下拉可以再刷新
	 */
	public void onRefreshComplete() {
		// The time is stamped only after a real refresh; in any other state this just resets the
		// header.
		if (state == REFRESHING) {
			lastUpdatedTextView.setText("最近更新: " + new Date().toLocaleString());
		}
		state = DONE;
		changeHeaderViewByState();
	}

	/**
	 * 开始加载更多：底部显示进度
	 */
	public void onLoadMoreBegin() {
		// Also closes the loadMore gate, so the owner can call it before a load it starts itself.
		isLoadingMore = true;
		pbarLoadMore.setVisibility(View.VISIBLE);
		tvLoadMore.setText("正在加载...");
	}

	/**
	 * 加载更多结束：底部回到提示，下一次滚到底可以再加载
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		pbarLoadMore.setVisibility(View.GONE);
		tvLoadMore.setText("加载更多");
	}

	/** Measures a header or footer before it is laid out (its height hides it). */
	static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated without being attached may have no layout params; full width with
		// wrapped height is assumed then.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With size 0 and padding 0 this gives an exact spec for a fixed width and an unspecified
		// one for MATCH_PARENT or WRAP_CONTENT.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			// Any height that is not a fixed positive size is measured unbounded, giving the
			// content's natural height.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
