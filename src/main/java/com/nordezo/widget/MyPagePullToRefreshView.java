/*
 * A vertical LinearLayout of header, content and footer in which every pull is expressed as the
 * header's top margin. At rest that margin is minus the header height, hiding the header above; a
 * pull down raises it toward 0, and a pull up lowers it further, shifting the whole column up so
 * the footer comes into view. onInterceptTouchEvent takes over a gesture only when the scrollable
 * found in the content can move no further in the finger's direction, and onTouchEvent then moves
 * the margin and on release either starts a refresh or load, or resets. Each end stays blocked
 * until its Complete method is called.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

import java.util.LinkedList;

/**
 * 包住一个可滚动内容的竖直 LinearLayout：内容在顶部时下拉出现头部刷新，
 * 在底部时上拉出现底部加载（OnFooterRefreshListener，翻页用）。
 * 一次拉动只通知一次，直到对应的 Complete 被调用。
 */
public class MyPagePullToRefreshView extends LinearLayout {

	/**
	 * Header and footer states share these values; the pull direction uses the separate pair
	 * below.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/**
	 * Raw screen Y of the previous event; each MOVE applies only the change since then.
	 */
	private int mLastMotionY;
	private View mHeaderView;
	private View mFooterView;
	private View mContentView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Set by isRefreshViewScroll to the direction of the current pull and read by the margin code.
	 */
	private int mPullState;
	// true once this gesture has become a pull of the header or the footer
	private boolean mPulling;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public interface OnFooterRefreshListener {
		void onFooterRefresh(MyPagePullToRefreshView view);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(MyPagePullToRefreshView view);
	}

	public MyPagePullToRefreshView(Context context) {
		super(context);
		init();
	}

	public MyPagePullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		MyListView.measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative top margin equal to its height hides the header above the layout.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		MyListView.measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		// Both resets run after the header is added, so its layout params exist and the margin
		// goes to the rest value.
		resetHeader();
		resetFooter();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content from XML sits between the header and the footer.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// Header, at least one XML child and the footer make more than two children; only child 1
		// is searched, and with no XML child mContentView stays null so pulls are never started.
		if (getChildCount() > 2) {
			mContentView = findScrollable(getChildAt(1));
		}
	}

	/**
	 * The first ScrollView or list inside the content decides whether it can still scroll.
	 */
	private View findScrollable(View content) {
		// Breadth-first, so the scrollable nearest the top of the content tree wins; with none the
		// content itself is used.
		LinkedList<View> queue = new LinkedList<View>();
		queue.add(content);
		while (!queue.isEmpty()) {
			View v = queue.removeFirst();
			if (v instanceof ScrollView || v instanceof AbsListView) {
				return v;
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					queue.add(g.getChildAt(i));
				}
			}
		}
		return content;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is measured from the DOWN position, since mLastMotionY is not updated
			// here; once it points past the content's end the gesture is taken from the children.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				mPulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPulling = false;
			// Returning true on DOWN keeps receiving a gesture that no child took.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (!mPulling) {
				// Covers gestures that reach this method without interception having set mPulling.
				mPulling = isRefreshViewScroll(deltaY);
			}
			if (mPulling) {
				if (mPullState == PULL_DOWN_STATE) {
					headerPrepareToRefresh(deltaY);
				} else if (mPullState == PULL_UP_STATE) {
					footerPrepareToRefresh(deltaY);
				}
			}
			// Updated on every move, so the next delta is only the latest step.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				break;
			}
			mPulling = false;
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// A pull down refreshes only when the header is fully shown, a margin of 0 or
				// more.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					resetHeader();
				}
			} else if (mPullState == PULL_UP_STATE) {
				// A pull up loads only when the margin has reached minus the header and footer
				// heights together, the footer fully shown.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					resetFooter();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either end is refreshing.
		if (mContentView == null || mHeaderState == REFRESHING
				|| mFooterState == REFRESHING) {
			return false;
		}
		// canScrollVertically(-1) false means the content is at its top, and
		// canScrollVertically(1) false means it is at its bottom.
		if (deltaY > 0 && !mContentView.canScrollVertically(-1)) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && !mContentView.canScrollVertically(1)) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Text and arrow flip only when crossing margin 0, not on every move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开刷新");
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mFlipAnimation);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState == RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("下拉刷新");
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mReverseFlipAnimation);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Example with a 60-pixel header and 50-pixel footer: the margin must reach -110 for far
		// to be true.
		boolean far = Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight;
		if (far && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开加载");
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mFlipAnimation);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (!far && mFooterState == RELEASE_TO_REFRESH) {
			mFooterTextView.setText("上拉加载更多");
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mReverseFlipAnimation);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves the header's top margin by a third of the finger's move; the whole column follows it.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Example: margin -60 and a 100-pixel move down gives -30 before the clamps.
		float newTopMargin = params.topMargin + deltaY * 0.3f;
		// Pulling back past the rest position stops there.
		if (mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		if (mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderImageView.clearAnimation();
		// The arrow image is removed here and set again by resetHeader.
		mHeaderImageView.setImageDrawable(null);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else {
			// With no listener the header resets at once instead of staying in REFRESHING.
			onHeaderRefreshComplete();
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the column shifted so the footer stays fully shown while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterImageView.clearAnimation();
		mFooterImageView.setImageDrawable(null);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText("正在加载...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		} else {
			// With no listener the footer resets at once instead of staying in REFRESHING.
			onFooterRefreshComplete();
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void resetHeader() {
		if (mHeaderView.getLayoutParams() != null) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderImageView.clearAnimation();
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText("下拉刷新");
		mHeaderState = PULL_TO_REFRESH;
	}

	private void resetFooter() {
		if (mHeaderView.getLayoutParams() != null) {
			// Moving the header margin back to rest also pulls the footer out of view, since the
			// footer only shows when the margin goes below that.
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterImageView.clearAnimation();
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText("上拉加载更多");
		mFooterState = PULL_TO_REFRESH;
	}

	/**
	 * 头部刷新结束：收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Also returns mHeaderState to PULL_TO_REFRESH, which lets isRefreshViewScroll accept
		// pulls again.
		resetHeader();
	}

	/**
	 * 底部加载结束：收起底部，下一次上拉可以再加载
	 */
	public void onFooterRefreshComplete() {
		// Also returns mFooterState to PULL_TO_REFRESH, which lets isRefreshViewScroll accept
		// pulls again.
		resetFooter();
	}

	/**
	 * 头部显示的最近更新时间，null 时隐藏
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}
}
