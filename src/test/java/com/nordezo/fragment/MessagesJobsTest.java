package com.nordezo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.member.MemberMainActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.user.PhoneListActivity;
import com.nordezo.widget.MyListView;
import com.nordezo.zhongxing.ChatActivity;
import com.nordezo.zhongxing.GiftActivity;
import com.nordezo.zhongxing.R;
import com.nordezo.zhongxing.SystemMsgActivity;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Jobs 36-47 (messages and relations), each from its own screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	/**
	 * Replaced by every show call, so it always belongs to the fragment shown last; intents from
	 * an earlier fragment are read before the next show.
	 */
	private FragmentActivity host;
	/**
	 * Controller of host, kept so a test can drive its lifecycle; pause().resume() is used to make
	 * the fragment load again on return.
	 */
	private org.robolectric.android.controller.ActivityController<FragmentActivity> hostLife;

	/** Signs a new member in under the given nickname and returns its uid (left signed in). */
	private static String member(String login, String name) {
		// The password is always "pw", so a later signIn(login, "pw") switches back to this
		// member.
		String uid = StandIn.signIn(login, "pw");
		// Sets the nickname of whoever is signed in, which at this point is the new member.
		InterFace.setFieldUser("uname", name);
		return uid;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Checks before each idle, for up to 300 rounds of 10 ms (about 3 s). It never fails on a
		// timeout, so the assertions after it report a miss.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle delivers callbacks posted after the final check, so the views show the
		// latest answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment in a plain FragmentActivity, with the menu position MainActivity hands it. */
	private <F extends Fragment> F show(F fragment, int position) {
		// A finger on the screen: touch mode, as on the phone.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		hostLife = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = hostLife.get();
		Bundle args = new Bundle();
		args.putInt("menu_position", position);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// executePendingTransactions runs the commit now, so getView is non-null when show
		// returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.lv_content);
	}

	/** The rows behind MyListView's header and footer. */
	private static Adapter rows(ListView list) {
		// The cast holds once MyListView has added its header or footer; index 0 of the wrapped
		// adapter is then the first data row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row on each call, so the row shows
		// the data as it is now; the badge check after a tap relies on this.
		return rows(list).getView(i, null, list);
	}

	/** Row i measured and laid out across the screen, as the list lays it out. */
	private static View laidOut(ListView list, int i) {
		View r = row(list, i);
		// Exactly 480 px wide with an unbounded height, so the row's children get real widths that
		// a test can check against zero.
		r.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		r.layout(0, 0, r.getMeasuredWidth(), r.getMeasuredHeight());
		return r;
	}

	private static void tapRow(ListView list, int i) {
		// ListView positions count the headers: with one header, data row 1 is position 2.
		int pos = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), pos, list.getItemIdAtPosition(pos));
	}

	/** The user's fling to the end of the list. */
	private static void scrollToEnd(MyListView list) {
		// Calls MyListView's own listener methods directly: every item is reported visible from 0,
		// which puts the last item on screen, and then the scroll state goes idle.
		list.onScroll(list, 0, list.getCount(), list.getCount());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The user's slow pull down from the top of the list. */
	private static void pullDown(MyListView list) {
		// Worked example for a list 800 px high: the finger goes down at y 10, moves 20 times by
		// 40 px every 50 ms to y 810, and lifts there 1 s after the last move.
		long t = android.os.SystemClock.uptimeMillis(), down = t;
		int h = list.getHeight();
		send(list, down, t, MotionEvent.ACTION_DOWN, 10);
		for (int i = 1; i <= 20; i++)
			send(list, down, t += 50, MotionEvent.ACTION_MOVE, 10 + h * i / 20);
		send(list, down, t + 1000, MotionEvent.ACTION_UP, 10 + h);
	}

	private static void send(ListView list, long down, long t, int action, int y) {
		MotionEvent e = MotionEvent.obtain(down, t, action, 50, y, 0);
		list.dispatchTouchEvent(e);
		// recycle returns the event to MotionEvent's pool after dispatch; it is not used again.
		e.recycle();
	}

	// ---- job 36: conversations, job 39: system messages

	@Test
	public void conversationsShowLastMessageUnreadCountAndSystemRow() throws Exception {
		// Both logins are new, so member registers each one; the peer is created first, then me.
		String meLogin = StandIn.newLogin(), peerLogin = StandIn.newLogin();
		String peer = member(peerLogin, "小红");
		String me = member(meLogin, "我");
		StandIn.signIn(peerLogin, "pw");
		// Both sends run under the peer's session; signing back in as me lets the fragment load my
		// conversations.
		InterFace.sendMessage("1," + peer + ",0,小红", "在吗", me, 1);
		InterFace.sendMessage("1," + peer + ",0,小红", "晚上好", me, 1);
		StandIn.signIn(meLogin, "pw");

		final ListView list = list(show(new MessageFragment(), 3));
		// Two rows are expected: the system row at 0 and the conversation with the peer at 1.
		waitUntil(() -> rows(list).getCount() == 2);

		assertTrue(text(row(list, 0), R.id.tv_content).startsWith("欢迎加入"));
		View chat = row(list, 1);
		assertEquals("小红", text(chat, R.id.tv_name));
		assertEquals("晚上好", text(chat, R.id.tv_content));
		// The badge "2" counts the two unread messages, and the content shown is the later one.
		assertEquals("2", text(chat, R.id.tv_badge));
		assertEquals("", text(rows(list).getView(0, chat, list), R.id.tv_name)); // system row on a reused chat row

		tapRow(list, 1);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(peer, opened.getStringExtra("uid"));
		assertEquals("小红", opened.getStringExtra("uname"));
		// A fresh row after the tap has no badge, so opening the chat cleared its unread count.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_badge).getVisibility());

		tapRow(list, 0);
		opened = shadowOf(host).getNextStartedActivity();
		assertEquals(SystemMsgActivity.class.getName(), opened.getComponent().getClassName());
		// The system message screen is built from the very intent the tap started.
		final SystemMsgActivity sys = Robolectric.buildActivity(SystemMsgActivity.class, opened).setup().get();
		final ListView msgs = (ListView) sys.findViewById(R.id.lv_msg);
		waitUntil(() -> msgs.getAdapter() != null);
		// The welcome message is the last item of the list.
		int last = msgs.getAdapter().getCount() - 1;
		TextView welcome = (TextView) msgs.getAdapter().getView(last, null, msgs).findViewById(R.id.tv_content);
		assertTrue(welcome.getText().toString().startsWith("欢迎加入"));
		URLSpan[] links = ((Spanned) welcome.getText()).getSpans(0, welcome.length(), URLSpan.class);
		assertEquals(StandIn.start().baseUrl(), links[0].getURL());
	}

	// ---- job 37

	@Test
	public void longPressDeletesTheConversation() throws Exception {
		String meLogin = StandIn.newLogin();
		String me = member(meLogin, "我");
		// member leaves the peer signed in, so the message goes out from the peer.
		String peer = member(StandIn.newLogin(), "小蓝");
		InterFace.sendMessage("1," + peer + ",0,小蓝", "你好", me, 1);
		StandIn.signIn(meLogin, "pw");

		final ListView list = list(show(new MessageFragment(), 3));
		waitUntil(() -> rows(list).getCount() == 2);
		// The position is offset by the header count, as in tapRow.
		int pos = 1 + list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), pos, list.getItemIdAtPosition(pos));
		// tv_del in the dialog the long press opened confirms the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).performClick();
		waitUntil(() -> rows(list).getCount() == 1);

		assertEquals(1, rows(list).getCount());
		// The chat list fetched directly through InterFace also has one entry.
		assertEquals(1, ParasJson.ParaMemberData(InterFace.getLastChatList(15, 1)).size());
	}

	// ---- jobs 40, 41: who likes me, whom I like

	@Test
	public void likesShowWhoLikesMeAndWhomILike() throws Exception {
		String meLogin = StandIn.newLogin();
		String me = member(meLogin, "我");
		String fan = member(StandIn.newLogin(), "粉丝");
		// Still signed in as the fan, so it is the fan who follows me.
		InterFace.followCreate(me);
		String idol = member(StandIn.newLogin(), "偶像");
		StandIn.signIn(meLogin, "pw");
		InterFace.followCreate(idol);

		final ListView likeMe = list(show(new LikeMeFragment(), 4));
		waitUntil(() -> rows(likeMe).getCount() == 1);
		assertEquals("粉丝", text(row(likeMe, 0), R.id.tv_name));
		// The fan has no signature; laid out at full width, the name and the distance still get
		// room.
		View noSignature = laidOut(likeMe, 0);
		assertTrue(noSignature.findViewById(R.id.tv_name).getWidth() > 0);
		assertTrue(noSignature.findViewById(R.id.tv_distance).getWidth() > 0);
		tapRow(likeMe, 0);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(MemberMainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(fan, opened.getStringExtra("uid"));

		// This show replaces host; the tap above was read from the earlier one.
		final ListView iLike = list(show(new ContentFragment(), 5));
		waitUntil(() -> rows(iLike).getCount() == 1);
		assertEquals("偶像", text(row(iLike, 0), R.id.tv_name));
	}

	/** C5: a pull after load-more reloads page 1, and load-more then asks for page 2 again. */
	@Test
	public void pullAfterLoadMoreReloadsTheFirstPage() throws Exception {
		String meLogin = StandIn.newLogin();
		String me = member(meLogin, "我");
		// Twenty-one followers: one more than the twenty rows the first page brings, so load-more
		// adds exactly one.
		for (int i = 0; i < 21; i++) {
			StandIn.signIn(StandIn.newLogin(), "pw");
			InterFace.followCreate(me);
		}
		StandIn.signIn(meLogin, "pw");

		final MyListView list = (MyListView) list(show(new LikeMeFragment(), 4));
		waitUntil(() -> rows(list).getCount() == 20);
		scrollToEnd(list);
		waitUntil(() -> rows(list).getCount() == 21);
		assertEquals(21, rows(list).getCount());

		pullDown(list);
		// The wait is for any change from 21, and the assertion expects 20: the pull replaced the
		// list with page 1 instead of adding to it.
		waitUntil(() -> rows(list).getCount() != 21);
		assertEquals(20, rows(list).getCount());
		scrollToEnd(list);
		// Reaching 21 again means the next load-more went back to page 2 after the pull.
		waitUntil(() -> rows(list).getCount() == 21);
		assertEquals(21, rows(list).getCount());
	}

	/** A failed first page shows the list again to pull; a failed VIP list on return leaves the paging. */
	@Test
	public void failedFirstPageCanBePulledAndFailedVipListKeepsThePage() throws Exception {
		String meLogin = StandIn.newLogin();
		member(meLogin, "我");
		String[] idols = new String[21];
		for (int i = 0; i < 21; i++)
			idols[i] = member(StandIn.newLogin(), "偶像" + i);
		StandIn.signIn(meLogin, "pw");
		for (String idol : idols)
			InterFace.followCreate(idol);
		String failed = RuntimeEnvironment.getApplication().getString(R.string.thread_faile);
		// Requests go to loopback port 1 until StandIn.start resets the property; the failure
		// toast shows they failed.
		System.setProperty(InterFace.SERVER_PROPERTY, "http://127.0.0.1:1/");
		final MyListView list = (MyListView) list(show(new ContentFragment(), 5));
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// Even after the failed first load the list stays visible, so the user can pull it.
		assertEquals(View.VISIBLE, list.getVisibility());

		StandIn.start();
		pullDown(list);
		waitUntil(() -> rows(list).getCount() == 20);
		scrollToEnd(list);
		waitUntil(() -> rows(list).getCount() == 21);
		// Clearing the toasts keeps the earlier failure toast from meeting the next wait at once.
		ShadowToast.reset();
		System.setProperty(InterFace.SERVER_PROPERTY, "http://127.0.0.1:1/");
		// Pausing and resuming the host makes the fragment load again on return, and that load
		// goes to the failing address.
		hostLife.pause().resume();
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		StandIn.start();
		scrollToEnd(list);
		final View progress = list.findViewById(R.id.pbar_load_more);
		// Load-more is over once the footer's progress bar is gone; the count is still 21, so the
		// failed load on return did not reset the paging.
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertEquals(21, rows(list).getCount());
	}

	/** C18: an empty next page ends the footer's loading, and a pull then shows a new conversation. */
	@Test
	public void emptyNextPageEndsLoadingAndPullShowsNewConversation() throws Exception {
		String meLogin = StandIn.newLogin();
		String me = member(meLogin, "我");
		final MyListView list = (MyListView) list(show(new MessageFragment(), 3));
		// A new member has no conversations, so only the system row is there.
		waitUntil(() -> rows(list).getCount() == 1);
		scrollToEnd(list);
		final View progress = list.findViewById(R.id.pbar_load_more);
		// The next page comes back empty, and the footer still stops showing progress.
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertEquals(View.GONE, progress.getVisibility());

		String peer = member(StandIn.newLogin(), "新朋友");
		InterFace.sendMessage("1," + peer + ",0,新朋友", "嗨", me, 1);
		StandIn.signIn(meLogin, "pw");
		// After the peer's message, the pull brings the new conversation in as row 1.
		pullDown(list);
		waitUntil(() -> rows(list).getCount() == 2);
		assertEquals("新朋友", text(row(list, 1), R.id.tv_name));
	}

	/** A first page lost to the network shows the list again, and a pull then loads it. */
	@Test
	public void failedFirstPageLeavesTheListToPull() throws Exception {
		StandIn.signIn(StandIn.newLogin(), "pw");
		System.setProperty(InterFace.SERVER_PROPERTY, "http://127.0.0.1:1/");
		// Each show makes its own host, so all three fragments start loading against the failing
		// address.
		ListView looks = list(show(new LookMeFragment(), 8)), seen = list(show(new HistoryFragment(), 14));
		final MyListView msgs = (MyListView) list(show(new MessageFragment(), 3));
		PerSonCenterFragmentTest.idle();
		StandIn.start();
		assertEquals(View.VISIBLE, looks.getVisibility());
		assertEquals(View.VISIBLE, seen.getVisibility());
		assertEquals(View.VISIBLE, msgs.getVisibility());
		pullDown(msgs);
		waitUntil(() -> rows(msgs).getCount() == 1);
		assertEquals(1, rows(msgs).getCount());
	}

	/** Screens left before their answer comes: the late answer touches no detached fragment. */
	@Test
	public void answersAfterLeavingCrashNothing() throws Exception {
		StandIn.signIn(StandIn.newLogin(), "pw");
		// This fragment is left while the server still answers; the five after it are left with
		// requests going to port 1.
		leave(new AccountFragment(), 13);
		PerSonCenterFragmentTest.idle();
		System.setProperty(InterFace.SERVER_PROPERTY, "http://127.0.0.1:1/");
		for (Fragment f : new Fragment[] { new ApplicationFragment(), new LookMeFragment(), new HistoryFragment(),
				new MessageFragment(), new PerSonCenterFragment() })
			leave(f, f instanceof MessageFragment ? 3 : 8);
		// Idling lets the late answers and failures arrive; the test passes when none of them
		// throws.
		PerSonCenterFragmentTest.idle();
		StandIn.start();
	}

	private void leave(Fragment f, int position) {
		show(f, position);
		// Removing the fragment right after adding it detaches it while its first request is still
		// out.
		host.getSupportFragmentManager().beginTransaction().remove(f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void staleSessionAsksToLogInAgain() throws Exception {
		StandIn.signIn(StandIn.newLogin(), "pw");
		MyApp.getmInstance().setOauth_token("stale");
		show(new MessageFragment(), 3);
		// The dialog is polled until it is showing with its OK button in place and its info text
		// filled, because it comes only after the rejected answer.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).length() > 0);
		TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info);
		assertEquals(host.getString(R.string.str_login_again), info.getText().toString());
		// OK on that dialog opens the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- jobs 42, 43: visitors and my visits

	@Test
	public void profileViewShowsInVisitorsAndMyVisits() throws Exception {
		String visitorLogin = StandIn.newLogin(), hostLogin = StandIn.newLogin();
		member(visitorLogin, "访客");
		String visited = member(hostLogin, "主人");
		StandIn.signIn(visitorLogin, "pw");
		// Opening the profile while signed in as the visitor records the visit.
		MemberMainActivity profile = Robolectric.buildActivity(MemberMainActivity.class,
				new Intent().putExtra("uid", visited)).setup().get();
		// Polls the server itself until the visitor's history has one entry, so the lists below
		// have data to show.
		waitUntil(() -> ParasJson.ParaMemberData(InterFace.getHistoryList(2, 20, 1)).size() == 1);
		profile.finish();

		final ListView mine = list(show(new HistoryFragment(), 14));
		waitUntil(() -> rows(mine).getCount() == 1);
		assertEquals("主人", text(row(mine, 0), R.id.tv_name));

		// Signed in as the visited member, whose visitor list should name the visitor.
		StandIn.signIn(hostLogin, "pw");
		final ListView visitors = list(show(new LookMeFragment(), 8));
		waitUntil(() -> rows(visitors).getCount() == 1);
		assertEquals("访客", text(row(visitors, 0), R.id.tv_name));
	}

	// ---- job 45: gifts received, return a gift

	@Test
	public void receivedGiftIsListedAndReturnOpensTheGiftScreen() throws Exception {
		String meLogin = StandIn.newLogin();
		String me = member(meLogin, "我");
		String giver = member(StandIn.newLogin(), "送礼人");
		// Both calls run as the giver, whom member left signed in.
		InterFace.Recharge("1", "1");
		InterFace.sendGift(me, "我", "", "1");
		StandIn.signIn(meLogin, "pw");

		final GridView grid = (GridView) show(new GiftFragment(), 7).getView().findViewById(R.id.gv_content);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		// The cell shows the giver's name.
		assertEquals("送礼人", text(cell, R.id.tv_giftname));

		cell.findViewById(R.id.img_pic).performClick();
		// Confirming the dialog opens the gift screen addressed to the giver, so a gift can be
		// sent back.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(giver, opened.getStringExtra("uid"));
		assertEquals("送礼人", opened.getStringExtra("uname"));
	}

	// ---- job 46: invite from the phone's contacts

	@Test
	public void inviteListsMobileContactsAndTextsTheChosenOne() throws Exception {
		// One landline and one mobile number; only the mobile one is expected in the list.
		MatrixCursor contacts = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		contacts.addRow(new Object[] { "座机", "01088886666" });
		contacts.addRow(new Object[] { "小王", "13812345678" });
		ListView menu = (ListView) show(new FriendFragment(), 9).getView().findViewById(R.id.lv_content);
		// The first item of the friend menu opens the contacts screen.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(PhoneListActivity.class.getName(), opened.getComponent().getClassName());

		// Registered under the contacts authority before PhoneListActivity is built, so its query
		// reads these rows.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts").rows = contacts;
		PhoneListActivity phones = Robolectric.buildActivity(PhoneListActivity.class, opened).setup().get();
		final ListView lv = (ListView) phones.findViewById(R.id.lv_phone);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("小王", text(row, R.id.tv_name));

		lv.performItemClick(row, 0, 0);
		Intent sms = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getData().toString().contains("13812345678"));
		// The SMS body is the app's own invite text.
		assertEquals(phones.getString(R.string.str_message_phone), sms.getStringExtra("sms_body"));
	}

	/** The phone's contacts: the test's own rows. */
	public static class Contacts extends android.content.ContentProvider {
		/**
		 * Set by the test after registration; every query gets this same cursor object, and null
		 * until it is set.
		 */
		MatrixCursor rows;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, projection, selection, arguments and order.
		 */
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return rows;
		}

		public String getType(android.net.Uri u) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	// ---- job 47: recommended apps

	@Test
	public void recommendedAppsAreListedAndDownloadOpensTheirAddress() throws Exception {
		StandIn.signIn(StandIn.newLogin(), "pw");
		final ListView apps = (ListView) show(new ApplicationFragment(), 10).getView().findViewById(R.id.lv_app);
		// Waiting on the adapter type waits until the list has been filled with its header or
		// footer in place.
		waitUntil(() -> apps.getAdapter() instanceof HeaderViewListAdapter);
		Adapter adapter = ((HeaderViewListAdapter) apps.getAdapter()).getWrappedAdapter();
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, apps);
		assertEquals("天气", text(row, R.id.tv_title));

		row.findViewById(R.id.btn_download).performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Download opens the app's address in a viewer instead of fetching the file itself.
		assertTrue(opened.getData().toString().endsWith("app1.apk"));
	}
}
