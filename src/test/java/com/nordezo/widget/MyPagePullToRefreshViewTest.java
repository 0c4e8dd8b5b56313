/*
 * Checks the footer pull of MyPagePullToRefreshView in the main layout with its list hidden. The
 * listener receives the view itself. A ten-pixel pull up springs back, and a long pull up asks for
 * one page. While that page loads, no pull in either direction asks again until
 * onFooterRefreshComplete is called.
 */
package com.nordezo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPagePullToRefreshViewTest {

	private MyPagePullToRefreshView pull;

	private void drag(int y0, int y1) {
		long down = SystemClock.uptimeMillis();
		long t = down;
		send(down, t, MotionEvent.ACTION_DOWN, y0);
		for (int i = 1; i <= 20; i++) {
			t += 50;
			// Each of the twenty moves covers one twentieth of the drag. From 1200 to 10 that is
			// (10 - 1200) / 20, which truncates to -59 pixels for the first step.
			send(down, t, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 20);
		}
		// The release comes a second after the last move, so no fling follows it.
		send(down, t + 1000, MotionEvent.ACTION_UP, y1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(long down, long t, int action, int y) {
		MotionEvent e = MotionEvent.obtain(down, t, action, 50, y, 0);
		pull.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pullUpAtTheEndAsksForTheNextPageOncePerGestureUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View root = activity.getLayoutInflater().inflate(R.layout.fragment_main, null);
		activity.setContentView(root);
		// The grid mode of the member pages: the list is hidden.
		root.findViewById(R.id.lv_content).setVisibility(View.GONE);
		pull = (MyPagePullToRefreshView) root.findViewById(R.id.main_scroll);
		final int[] pages = { 0 };
		pull.setOnFooterRefreshListener(new MyPagePullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(MyPagePullToRefreshView view) {
				assertEquals(pull, view);
				pages[0]++;
			}
		});
		pull.setLastUpdated("12:00");
		shadowOf(Looper.getMainLooper()).idle();
		// setLastUpdated is expected to show its text unchanged in the updated-at label.
		assertEquals("12:00", ((TextView) pull.findViewById(R.id.pull_to_refresh_updated_at)).getText().toString());

		// A short pull up springs back.
		drag(400, 390);
		assertEquals(0, pages[0]);
		// Starting near the bottom and ending near the top pulls the content up far enough to
		// trigger the footer request.
		drag(1200, 10);
		assertEquals(1, pages[0]);
		// Loading: neither a pull up nor a pull down asks again.
		drag(1200, 10);
		drag(10, 1200);
		assertEquals(1, pages[0]);
		pull.onFooterRefreshComplete();
		drag(1200, 10);
		assertEquals(2, pages[0]);
	}
}
