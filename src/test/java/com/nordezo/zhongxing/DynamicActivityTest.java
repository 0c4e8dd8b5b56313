/*
 * Opens the posts screen for a member and checks order, the friends feed, replying, and deleting
 * posts and replies. setUp signs the author in and posts two entries; each test then signs in as
 * reader or author before opening, because what is shown and allowed depends on who is signed in.
 * Checks read rows through row() and compare them with the server's copy fetched by getDynamic.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.nordezo.StandIn;
import com.nordezo.bean.DynamicBean;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {

	private String author, authorLogin, readerLogin;

	@Before
	public void setUp() {
		authorLogin = StandIn.newLogin();
		readerLogin = StandIn.newLogin();
		author = StandIn.signIn(authorLogin, "pw");
		InterFace.postDynamic("第一条", "");
		InterFace.postDynamic("第二条", "");
	}

	private static DynamicActivity open(Intent intent) throws InterruptedException {
		// setup() takes the activity through to resumed; idle() then lets the answer to its
		// request land.
		DynamicActivity a = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static void idle() throws InterruptedException {
		// About a second: a hundred looper drains with 10 ms sleeps so background replies can post
		// back.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Inflates a fresh row from current data instead of reading the on-screen child, so it
	 * reflects changes made since the list was drawn.
	 */
	private static View row(DynamicActivity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.lv_content);
		return lv.getAdapter().getView(position, null, lv);
	}

	/** A finger held on v past the long-press time, then lifted. */
	private static void pressAndHold(View v) {
		long t = SystemClock.uptimeMillis();
		// Presses at the right edge, halfway down, so the view must be laid out for its width and
		// height to give that point.
		float x = v.getWidth() - 1, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper's clock past the long-press timeout lets the long-press
		// callback run before the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aMembersPostsShowNewestFirst() throws Exception {
		StandIn.signIn(readerLogin, "pw");
		DynamicActivity a = open(new Intent().putExtra("userid", author));
		// With no Type extra the title is str_dynamic_title1, and a reader sees no delete button
		// on another member's post.
		assertEquals(a.getString(R.string.str_dynamic_title1), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		ListView lv = (ListView) a.findViewById(R.id.lv_content);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 0 is the later post, so posts come newest first.
		assertEquals("第二条", ((TextView) row(a, 0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.tv_del).getVisibility());
	}

	@Test
	public void friendsPostsShowWithType2() throws Exception {
		StandIn.signIn(readerLogin, "pw");
		// Type 2 with an empty userid shows the signed-in reader's friends feed: empty before
		// following, both posts after.
		DynamicActivity empty = open(new Intent().putExtra("userid", "").putExtra("Type", 2));
		assertEquals(0, ((ListView) empty.findViewById(R.id.lv_content)).getAdapter().getCount());

		InterFace.followCreate(author);
		DynamicActivity a = open(new Intent().putExtra("userid", "").putExtra("Type", 2));
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_content)).getAdapter().getCount());
	}

	@Test
	public void aReplyIsSentAndShowsUnderThePost() throws Exception {
		StandIn.signIn(readerLogin, "pw");
		DynamicActivity a = open(new Intent().putExtra("userid", author));
		row(a, 0).findViewById(R.id.tv_reply).performClick();
		// Tapping reply opens the input bar; sending hides it and the reply shows both under the
		// post and on the server.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_chat_edit).getVisibility());
		((EditText) a.findViewById(R.id.et_chat)).setText("写得好");
		a.findViewById(R.id.btn_send).performClick();
		idle();

		assertEquals(View.GONE, a.findViewById(R.id.ll_chat_edit).getVisibility());
		LinearLayout replys = (LinearLayout) row(a, 0).findViewById(R.id.lv_reply);
		assertEquals(1, replys.getChildCount());
		DynamicBean post = ParasJson.ParaDynamic(InterFace.getDynamic(author, 1, 10, 1)).get(0);
		assertEquals("写得好", post.getReplys().get(0).getContent());
	}

	@Test
	public void ownPostIsDeletedAfterConfirming() throws Exception {
		StandIn.signIn(authorLogin, "pw");
		// Type 1 as the author shows the delete button; after confirming, one post is left on
		// screen and on the server.
		DynamicActivity a = open(new Intent().putExtra("userid", author).putExtra("Type", 1));
		View del = row(a, 0).findViewById(R.id.tv_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		idle();

		assertEquals(1, ((ListView) a.findViewById(R.id.lv_content)).getAdapter().getCount());
		assertEquals(1, ParasJson.ParaDynamic(InterFace.getDynamic(author, 1, 10, 1)).size());
	}

	@Test
	public void theAuthorDeletesAReplyByLongPress() throws Exception {
		String post = ParasJson.ParaDynamic(InterFace.getDynamic(author, 1, 10, 1)).get(0).getDynamic_id();
		StandIn.signIn(readerLogin, "pw");
		InterFace.replyDynamic(post, "", "沙发");
		StandIn.signIn(authorLogin, "pw");
		DynamicActivity a = open(new Intent().putExtra("userid", author).putExtra("Type", 1));
		ListView lv = (ListView) a.findViewById(R.id.lv_content);
		// Uses the list's on-screen child rather than row(), because the press needs a laid-out
		// view with a size.
		pressAndHold(((LinearLayout) lv.getChildAt(0).findViewById(R.id.lv_reply)).getChildAt(0));
		assertEquals(View.GONE, a.findViewById(R.id.ll_chat_edit).getVisibility()); // no reply on release
		// The long press opens a dialog whose tv_del removes the reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).performClick();
		idle();

		assertEquals(0, ((LinearLayout) row(a, 0).findViewById(R.id.lv_reply)).getChildCount());
		assertEquals(0, ParasJson.ParaDynamic(InterFace.getDynamic(author, 1, 10, 1)).get(0).getReplys().size());
	}
}
