/*
 * Drives MyListView with slow synthetic drags over a forty-row list inflated from the message
 * layout, while counters record each refresh and load-more callback. The tests expect a
 * full-height pull from the top to ask for a refresh once per gesture until onRefreshComplete is
 * called. A drag past the last row should ask for one page until onLoadMoreComplete is called.
 * Position 0 is a header, so click ids count from the first data row.
 */
package com.nordezo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.nordezo.zhongxing.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

	private MyListView list;
	/**
	 * JUnit makes a new instance for each test, so both counters start at zero every time.
	 */
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View root = activity.getLayoutInflater().inflate(R.layout.fragment_message, null);
		activity.setContentView(root);
		list = (MyListView) root.findViewById(R.id.lv_content);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		list.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMoreListener() {
				loads++;
				// Marking the load as begun at once is what the test relies on to show the
				// footer's progress bar and to block a second request.
				list.onLoadMoreBegin();
			}
		});
		// Running the looper lets the list lay out, so getHeight and the visible positions hold
		// real values when a test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A slow drag from y0 to y1; the pause before the release leaves no fling. */
	private void drag(int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		long down = t;
		send(down, t, MotionEvent.ACTION_DOWN, y0);
		int steps = 20;
		for (int i = 1; i <= steps; i++) {
			t += 50;
			// Each of the twenty moves covers an equal share of the drag, with integer division.
			// For example, from 10 to 610 the list moves 30 pixels per step.
			send(down, t, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / steps);
		}
		// A one-second pause before the release leaves the velocity tracker seeing no motion, so
		// no fling carries the list further.
		t += 1000;
		send(down, t, MotionEvent.ACTION_UP, y1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(long down, long t, int action, int y) {
		MotionEvent e = MotionEvent.obtain(down, t, action, 50, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	private void scrollToBottom() {
		// At most thirty drags, so a list that never shows its last position ends the loop instead
		// of hanging. The last position is the footer, so the loop stops once it is visible.
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list.getHeight() - 10, 10);
		}
	}

	@Test
	public void pullDownRefreshesOncePerGestureUntilComplete() {
		drag(10, 10 + list.getHeight());
		assertEquals(1, refreshes);
		// Still refreshing: another pull asks for nothing.
		drag(10, 10 + list.getHeight());
		assertEquals(1, refreshes);
		// A short pull that does not show the whole header is dropped.
		list.onRefreshComplete();
		drag(10, 15);
		assertEquals(1, refreshes);
		drag(10, 10 + list.getHeight());
		assertEquals(2, refreshes);
	}

	@Test
	public void scrollToTheEndLoadsMoreOnceUntilComplete() {
		scrollToBottom();
		assertEquals(1, loads);
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.pbar_load_more).getVisibility());
		// The page is still loading: more drags at the end ask for nothing.
		drag(list.getHeight() - 10, 10);
		assertEquals(1, loads);
		// Told the page is in, the footer stops and the next drag at the end asks again.
		list.onLoadMoreComplete();
		assertEquals(View.GONE, footer.findViewById(R.id.pbar_load_more).getVisibility());
		drag(list.getHeight() - 10, 10);
		assertEquals(2, loads);
	}

	@Test
	public void rowIdIsTheDataIndexBehindTheHeader() {
		final long[] clicked = { -1 };
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = id;
			}
		});
		// Position 1 is the first data row because position 0 is the header, so its id is expected
		// to be 0.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals(0, clicked[0]);
		// The header and the footer are not rows.
		assertEquals(false, list.getAdapter().isEnabled(0));
		assertEquals(false, list.getAdapter().isEnabled(list.getCount() - 1));
	}
}
