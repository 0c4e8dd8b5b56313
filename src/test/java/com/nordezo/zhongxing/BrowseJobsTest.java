/*
 * Drives the main screen through Robolectric and checks what the grid, list, banner, filter, side
 * menu and pull-up footer show for members set up beforehand through InterFace calls. Each test
 * signs in the other members with member(), which also writes their name fields, and signs in its
 * own user last with me(), because InterFace calls made after a sign-in act on whoever signed in
 * last. shown() and collect() search the whole view tree by id, since pages that are kept but
 * hidden still hold views with the same ids. Opening screens, waiting and reading started intents
 * come from the Screens base class.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.nordezo.Screens;
import com.nordezo.StandIn;
import com.nordezo.adapter.lvContentAdapter;
import com.nordezo.bean.DataBean;
import com.nordezo.bean.MemberDataBean;
import com.nordezo.config.MyApp;
import com.nordezo.fragment.ContentFragment;
import com.nordezo.fragment.MainFragment;
import com.nordezo.fragment.MeetFragment;
import com.nordezo.fragment.NeighbourFragment;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.member.MemberMainActivity;
import com.nordezo.user.AddressActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The main screen's lists: members, nearby, meet, filters, adverts and the menu's badges. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends Screens {

	/** A member whose name and signature read name (the grid's cells show the signature). */
	private static String member(String login, String name) {
		// Signing in first matters: the two field writes below, and any InterFace call the caller
		// makes after this returns, apply to this login's account.
		String uid = StandIn.signIn(login, "pw");
		InterFace.setFieldUser("uname", name);
		InterFace.setFieldUser("intro", name);
		return uid;
	}

	/**
	 * Signs in the test's own user and also sets the name held by MyApp, so the app's own user and
	 * the server's record carry the same name.
	 */
	private static String me(String login) {
		String uid = member(login, "我");
		MyApp.getmInstance().setUname("我");
		return uid;
	}

	private MainActivity main() {
		return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** The AdapterView of the given id that is on show (hidden pages keep theirs). */
	private static AdapterView<?> shown(Activity a, int id) {
		List<View> found = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), id, found);
		// Matches come in depth-first order, and the first one whose view and ancestors are all
		// visible wins; null comes back when every match is hidden or there is none.
		for (View v : found) {
			if (v.isShown()) {
				return (AdapterView<?>) v;
			}
		}
		return null;
	}

	/**
	 * Pre-order walk: a view is added before its children, so an outer match comes ahead of nested
	 * ones, and only ViewGroups are descended into.
	 */
	private static void collect(View v, int id, List<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	@Test
	public void mainPageShowsBannerVipStripAndMembersInGridThenList() throws Exception {
		// Order matters: the first member buys VIP right after signing in, the second stays an
		// ordinary member, and me() runs last so the screen belongs to a third user.
		member("13900000701", "贵宾甲");
		InterFace.Recharge("2", "4"); // the test's own VIP purchase
		member("13900000702", "会员乙");
		me("13900000703");

		MainActivity main = main();
		assertTrue(waitFor(() -> shows(main, "会员乙") && shows(main, "贵宾甲")));
		// The banner's parent must have been laid out with a real height, not merely exist.
		assertTrue(main.findViewById(R.id.gallery_parent).getHeight() > 0);
		assertTrue(waitFor(() -> main.findViewById(R.id.focus_gallery).getHeight() > 0
				&& ((AdapterView<?>) main.findViewById(R.id.focus_gallery)).getAdapter().getCount() > 0));
		// The strip must hold at least one entry, the member who bought VIP above.
		assertTrue(((AdapterView<?>) main.findViewById(R.id.gv_here)).getAdapter().getCount() >= 1);

		((android.widget.RadioButton) main.findViewById(R.id.radio_right)).setChecked(true);
		// Checking radio_right switches the members from the grid to the list; the wait covers the
		// switch landing after the check.
		assertTrue(waitFor(() -> main.findViewById(R.id.lv_content).isShown()));
		assertTrue(waitFor(() -> shows(main.findViewById(R.id.lv_content), "会员乙")));
		assertFalse(main.findViewById(R.id.gv_content).isShown());

		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.lv_content);
		// Clicks each on-screen row showing the second member, passing its child index as both
		// position and id; the intent started next must open that member's profile.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), "会员乙")) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		Intent profile = nextScreen();
		assertEquals(MemberMainActivity.class.getName(), profile.getComponent().getClassName());
	}

	@Test
	public void nearbyListsTheNearestAndMeetListsTheNewest() throws Exception {
		// The first member checks in 0.001 degrees away in each coordinate from the test's own
		// check-in below, so it is the nearest; the second never checks in and should appear on
		// the newest list only.
		member("13900000711", "附近丙");
		InterFace.setCheckin("30.001", "120.001");
		member("13900000712", "偶遇丁");
		me("13900000713");
		InterFace.setCheckin("30", "120");

		MainActivity main = main();
		ListView menu = (ListView) main.findViewById(R.id.lv_left);
		// No row view is passed, only position and id; positions 1 and 2 are the nearby and meet
		// pages.
		menu.performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> shows(main, "附近丙")));
		menu.performItemClick(null, 2, 2);
		assertTrue(waitFor(() -> shows(main, "偶遇丁")));
	}

	@Test
	public void filterShowsOnlyMatchesAndNobodyLeavesTheGridEmpty() throws Exception {
		// Two students who differ only in sex, so choosing woman must keep the first and drop the
		// second.
		member("13900000721", "学生女");
		InterFace.setFieldUser("sex", "女");
		InterFace.setFieldUser("career", "学生");
		member("13900000722", "学生男");
		InterFace.setFieldUser("sex", "男");
		InterFace.setFieldUser("career", "学生");
		me("13900000723");
		MainActivity main = main();
		assertTrue(waitFor(() -> shows(main, "学生男")));

		// tv_right both opens the filter and, pressed again, applies it; between the presses the
		// woman button and the dialog's first job choice are set.
		main.findViewById(R.id.tv_right).performClick();
		main.findViewById(R.id.rbtn_woman).performClick();
		main.findViewById(R.id.rl_job).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick(); // first choice: 学生
		// Back out of the region picker: no choice, no crash
		main.findViewById(R.id.rl_add).performClick();
		Intent pick = nextScreen();
		assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
		// A cancelled region pick with no data intent must leave the filter open and usable, since
		// the test applies it next.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		main.findViewById(R.id.tv_right).performClick();

		assertTrue(waitFor(() -> shows(main, "学生女")));
		assertFalse(shows(main, "学生男"));

		// Reopens the filter and adds the first constellation choice on top of the earlier ones;
		// no member has it.
		main.findViewById(R.id.tv_right).performClick();
		main.findViewById(R.id.rl_constellation).performClick();
		ShadowDialog.reset();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick(); // 白羊座: nobody
		main.findViewById(R.id.tv_right).performClick();
		// assertFalse on waitFor requires that, for the whole wait, the earlier match never shows
		// and the visible grid never gains a row.
		assertFalse(waitFor(() -> shows(main, "学生女") || shown(main, R.id.gv_content).getAdapter().getCount() > 0));
	}

	@Test
	public void aListRowWithoutSexShowsTheGirlIconAsTheGridDoes() {
		// One row whose DataBean has no sex set, built straight through the adapter with no
		// parent, so no screen is needed.
		ArrayList<MemberDataBean> rows = new ArrayList<MemberDataBean>();
		rows.add(new MemberDataBean());
		rows.get(0).setUser(new DataBean()); // sex missing from the server's answer
		View row = new lvContentAdapter(RuntimeEnvironment.getApplication(), rows, 0, ImageLoader.getInstance())
				.getView(0, null, null);
		ImageView sex = (ImageView) row.findViewById(R.id.img_sex);
		// The drawable's shadow records the resource it was created from, which is compared with
		// the girl icon.
		assertEquals(R.drawable.girl_k, shadowOf(sex.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aCancelledFilterChoiceIsNotAppliedLater() throws Exception {
		member("13900000771", "取消女");
		InterFace.setFieldUser("sex", "女");
		member("13900000772", "取消男");
		InterFace.setFieldUser("sex", "男");
		me("13900000773");
		MainActivity main = main();
		// Opens the filter, picks woman, then cancels with tv_left; reopening and applying with no
		// new choice must bring back both members, proving the cancelled choice was not kept.
		main.findViewById(R.id.tv_right).performClick();
		main.findViewById(R.id.rbtn_woman).performClick();
		main.findViewById(R.id.tv_left).performClick(); // cancel
		main.findViewById(R.id.tv_right).performClick();
		main.findViewById(R.id.tv_right).performClick(); // apply, nothing chosen
		assertTrue(waitFor(() -> shows(main, "取消男") && shows(main, "取消女")));
	}

	@Test
	public void tappingTheAdvertCountsTheClickAndOpensIt() throws Exception {
		me("13900000731");
		MainActivity main = main();
		AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.focus_gallery);
		assertTrue(waitFor(() -> banner.getAdapter().getCount() > 0));
		// The first advert's click count as the server reports it before the tap; the wait below
		// expects exactly one more.
		int before = ParasJson.ParaGalleryImg(InterFace.getGalleryImg()).get(0).getClick_num_a();

		banner.performItemClick(null, 0, 0);
		Intent ad = nextScreen();
		assertEquals(AdvertSAty.class.getName(), ad.getComponent().getClassName());
		// The advert's title reaches AdvertSAty as the TITLE extra.
		assertEquals("活动1", ad.getStringExtra("TITLE"));
		assertTrue(waitFor(() -> ParasJson.ParaGalleryImg(InterFace.getGalleryImg()).get(0).getClick_num_a() == before + 1));
		assertNotNull(open(AdvertSAty.class, ad));
	}

	/**
	 * Starts past getHeaderViewsCount() so header rows are skipped; each row is inflated fresh
	 * through the adapter, so the badges reflect current data rather than the views on screen.
	 */
	private static List<String> badges(ListView menu) {
		List<String> shown = new ArrayList<String>();
		ListAdapter rows = menu.getAdapter();
		for (int i = menu.getHeaderViewsCount(); i < rows.getCount(); i++) {
			TextView badge = (TextView) rows.getView(i, null, menu).findViewById(R.id.tv_badge);
			if (badge.getVisibility() == View.VISIBLE) {
				shown.add(badge.getText().toString());
			}
		}
		return shown;
	}

	@Test
	public void menuShowsBadgesOfNewActivityAndOpeningMessagesClearsItsOwn() throws Exception {
		String me = me("13900000741");
		member("13900000742", "来访者");
		// As the visitor, one activity of each kind aimed at the test's user: a visit, a follow
		// and a message, each expected to put a badge of 1 on its own menu row.
		InterFace.logHistory(me);
		InterFace.followCreate(me);
		InterFace.sendMessage("4,x,0,来访者", "", me, 4);
		// Signs the test's user back in so the screen opens as them.
		StandIn.signIn("13900000741", "pw");

		MainActivity main = main();
		ListView menu = (ListView) main.findViewById(R.id.lv_left);
		assertTrue(waitFor(() -> badges(menu).size() == 3));
		assertEquals("[1, 1, 1]", badges(menu).toString());

		// Position 3 is the row the test name calls messages; opening it clears only its own
		// badge, leaving two.
		menu.performItemClick(null, 3, 3);
		assertTrue(waitFor(() -> badges(menu).size() == 2));
	}

	/** A page left before its replies come stops its banner's timer and lets the replies go. */
	@Test
	public void pageLeftBeforeItsRepliesStopsItsBannerAndDropsThem() throws Exception {
		me("13900000751");
		MyApp.getmInstance().setOauth_token("stale");
		FragmentActivity host = open(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
		for (Class<?> c : new Class<?>[] { MainFragment.class, NeighbourFragment.class, MeetFragment.class, ContentFragment.class }) {
			// Threads alive before the page is added; any thread new afterwards counts as started
			// by that page.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			Fragment page = (Fragment) c.newInstance();
			Bundle args = new Bundle();
			args.putInt("menu_position", 5);
			page.setArguments(args);
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			// The page's own threads: its banner timer and its requests.
			Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			started.removeAll(before);
			// Keeps only threads carrying the default names java.util.Timer and Thread give, such
			// as Timer-0 or Thread-3, so named threads started by anything else are ignored.
			started.removeIf(t -> !t.getName().matches("(Timer|Thread)-\\d+"));
			host.getSupportFragmentManager().beginTransaction().remove(page).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			// After removal every such thread must end within the wait, so a banner timer or
			// request left running fails the test.
			assertTrue(waitFor(() -> started.stream().noneMatch(Thread::isAlive)));
		}
	}

	/** A pull up whose page fails ends its loading, so the next pull up asks again. */
	@Test
	public void failedPullUpEndsTheFooterLoading() throws Exception {
		member("13900000762", "会员戊");
		me("13900000761");
		MainActivity main = main();
		assertTrue(waitFor(() -> shows(main, "会员戊")));
		// Scrolls the content to its bottom so the gesture below reads as a pull-up.
		main.findViewById(R.id.myScorll).scrollTo(0, 100000);
		// Points the app's requests at a loopback port where nothing listens, so the next page
		// request fails.
		System.setProperty(InterFace.SERVER_PROPERTY, "http://127.0.0.1:1/");
		View pull = main.findViewById(R.id.main_scroll);
		long t = SystemClock.uptimeMillis(), down = t;
		// Down at i=0 with y=1200, twenty moves each 57 pixels higher and 50 ms apart up to y=60,
		// then the lift at i=21 still at 60: a 1140-pixel upward drag.
		for (int i = 0; i <= 21; i++) {
			MotionEvent e = MotionEvent.obtain(down, t += 50, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, 1200 - 57 * Math.min(i, 20), 0);
			pull.dispatchTouchEvent(e);
			e.recycle();
		}
		TextView footer = (TextView) pull.findViewById(R.id.pull_to_load_text);
		// The footer must show its loading text right after the lift, then return to its idle text
		// once the failed request ends.
		assertEquals("正在加载...", footer.getText().toString());
		assertTrue(waitFor(() -> "上拉加载更多".equals(footer.getText().toString())));
		StandIn.start();
	}
}
