/*
 * Opens a member's screens (MemberMainActivity, MemberDataActivity, GiftActivity and
 * GetGiftActivity) through the helpers in Screens, checks what they show and start, and then reads
 * the server's state back through InterFace. Accounts are made with member() and me(), and the
 * last sign-in decides whose session every screen and InterFace call uses, so tests sign in again
 * before checking another member's side. Tests that point SERVER_PROPERTY at a closed port call
 * StandIn.start in a finally block. Private fields and worker threads are found by their names.
 */
package com.nordezo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.nordezo.Screens;
import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.user.MyPhotoActivity;
import com.nordezo.zhongxing.BuyGoldActivity;
import com.nordezo.zhongxing.DynamicActivity;
import com.nordezo.zhongxing.GiftActivity;
import com.nordezo.zhongxing.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/** A member's pages: profile, next member, follow, hello, block, report, full data, gifts. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends Screens {

	/** Registers a member with a name (and sex) and returns its uid; the session is then that member's. */
	private static String member(String login, String name) {
		String uid = StandIn.signIn(login, "pw");
		InterFace.setFieldUser("uname", name);
		return uid;
	}

	/**
	 * Names the account after the last two digits of its login; for example, a login ending in 52
	 * is named 我52, which the gift-list test looks for. MyApp's uname is then set locally.
	 */
	private static String me(String login) {
		String uid = member(login, "我" + login.substring(login.length() - 2));
		MyApp.getmInstance().setUname("我");
		return uid;
	}

	private static Intent profileIntent(String uid, int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MemberMainActivity.class);
		i.putExtra("uid", uid);
		i.putExtra("type", type);
		return i;
	}

	/**
	 * Text in tv_name shows that the profile reply arrived; the result of waitFor is ignored here,
	 * so a missed reply only surfaces in later assertions.
	 */
	private MemberMainActivity profile(String uid, int type) throws InterruptedException {
		MemberMainActivity page = open(MemberMainActivity.class, profileIntent(uid, type));
		TextView name = (TextView) page.findViewById(R.id.tv_name);
		waitFor(() -> name.getText().length() > 0);
		return page;
	}

	/** The member's full data, reached from the profile's data button. */
	private MemberDataActivity fullData(String uid) throws InterruptedException {
		profile(uid, -1).findViewById(R.id.tv_data).performClick();
		// The started intent is opened as a real activity, so its own load runs.
		Intent next = nextScreen();
		assertEquals(MemberDataActivity.class.getName(), next.getComponent().getClassName());
		return open(MemberDataActivity.class, next);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheMemberAndNextShowsTheOneBefore() throws Exception {
		// Members are registered in order, so next on b's profile shows the member registered
		// before b.
		member("13900000801", "阿梅");
		String b = member("13900000802", "阿兰");
		me("13900000803");

		MemberMainActivity page = profile(b, -1);
		assertEquals("阿兰", text(page, R.id.tv_name));

		page.findViewById(R.id.tv_next).performClick();
		assertTrue(waitFor(() -> "阿梅".equals(text(page, R.id.tv_name))));
		// the visit is recorded: the member sees me among her visitors
		StandIn.signIn("13900000802", "pw");
		assertEquals(1, ParasJson.ParaMemberData(InterFace.getHistoryList(1, 20, 1)).size());
	}

	@Test
	public void profileAsksToLogInAgainOnAStaleSessionAndToastsWhenTheServerIsGone() throws Exception {
		String b = member("13900000871", "小青");
		me("13900000872");
		// A token the server does not know makes the profile ask for a new login; the dialog's OK
		// starts LoginActivity and finishes the profile.
		MyApp.getmInstance().setOauth_token("stale");
		MemberMainActivity page = profile(b, -1);
		Dialog again = ShadowDialog.getLatestDialog();
		String relogin = RuntimeEnvironment.getApplication().getString(R.string.str_login_again);
		assertTrue(waitFor(() -> shows(again.getWindow().getDecorView(), relogin)));
		again.findViewById(R.id.tv_ok).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(page.isFinishing());

		// With the server unreachable, opening the profile again shows the thread_faile toast
		// instead of that dialog.
		System.setProperty(InterFace.SERVER_PROPERTY, "http://127.0.0.1:1/");
		try {
			profile(b, -1);
			String gone = RuntimeEnvironment.getApplication().getString(R.string.thread_faile);
			assertTrue(waitFor(() -> gone.equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			StandIn.start();
		}
	}

	@Test
	public void followAndUnfollowMoveTheCountAndWhomILike() throws Exception {
		String b = member("13900000811", "小芳");
		me("13900000812");
		// tv_like_num counts the member's followers; each tap on img_collect toggles the follow,
		// and getUserFollow type 2 lists whom the session follows.
		MemberDataActivity data = fullData(b);
		assertEquals("0", text(data, R.id.tv_like_num));

		data.findViewById(R.id.img_collect).performClick();
		assertTrue(waitFor(() -> "1".equals(text(data, R.id.tv_like_num))));
		assertEquals(b, ParasJson.ParaMemberData(InterFace.getUserFollow(2, 20, 1)).get(0).getFid());

		data.findViewById(R.id.img_collect).performClick();
		assertTrue(waitFor(() -> "0".equals(text(data, R.id.tv_like_num))));
		assertEquals(0, ParasJson.ParaMemberData(InterFace.getUserFollow(2, 20, 1)).size());
	}

	@Test
	public void helloFromProfileAndFullDataReachesTheMemberAsGreetings() throws Exception {
		String b = member("13900000821", "小丽");
		String me = me("13900000822");

		profile(b, -1).findViewById(R.id.tv_hello).performClick();
		String hello = RuntimeEnvironment.getApplication().getString(R.string.str_hello_success);
		assertTrue(waitFor(() -> hello.equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		fullData(b).findViewById(R.id.tv_hellow).performClick();
		assertTrue(waitFor(() -> hello.equals(ShadowToast.getTextOfLatestToast())));

		StandIn.signIn("13900000821", "pw");
		// Both hellos arrive as msg_type 4 messages; splitting on that text and subtracting one
		// counts its occurrences, so two hellos give three pieces and a count of 2.
		assertTrue(InterFace.getLastChatList(15, 1).data.contains("\"fid\":\"" + me + "\""));
		String history = InterFace.getChatHistory(me).data;
		assertEquals(2, history.split("\"msg_type\":4").length - 1);
	}

	@Test
	public void helloToAMemberWhoBlockedMeShowsTheRefusal() throws Exception {
		// me signs in so its uid exists, b then blocks it, and me signs in again, so both hellos
		// come from a sender b refuses and the server's refusal text shows as the toast.
		String me = me("13900000931");
		String b = member("13900000932", "小黄");
		InterFace.addBlackList(me);
		me("13900000931");
		profile(b, -1).findViewById(R.id.tv_hello).performClick();
		assertTrue(waitFor(() -> "对方拒收你的消息".equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		fullData(b).findViewById(R.id.tv_hellow).performClick();
		assertTrue(waitFor(() -> "对方拒收你的消息".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void blockFromTheLikeListClosesTheProfileAndHidesTheMember() throws Exception {
		String b = member("13900000831", "小黑");
		me("13900000832");
		// With type 4, tv_next asks for confirmation and then closes the profile; the member ends
		// up on the black list and absent from the neighbor list.
		MemberMainActivity page = profile(b, 4);

		page.findViewById(R.id.tv_next).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_ok).performClick();
		assertTrue(waitFor(page::isFinishing));

		assertEquals(b, ParasJson.ParaMemberData(InterFace.getBlackList()).get(0).getFid());
		assertFalse(InterFace.getNeighbors("0", "0", "", "", "", "", "", "", 100, 1, 2, "").data.contains(b));
	}

	@Test
	public void reportSendsTheChosenReason() throws Exception {
		String b = member("13900000841", "小灰");
		me("13900000842");
		MemberDataActivity data = fullData(b);

		data.findViewById(R.id.tv_pullback).performClick();
		// str_report opens a second dialog listing five reasons; the third (position 2) is picked
		// before tv_ok sends it, and the dialog closes on success.
		ShadowDialog.getLatestDialog().findViewById(R.id.str_report).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_addr) != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		Dialog reasons = ShadowDialog.getLatestDialog();
		android.widget.ListView list = (android.widget.ListView) reasons.findViewById(R.id.lv_addr);
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		reasons.findViewById(R.id.tv_ok).performClick();

		String done = RuntimeEnvironment.getApplication().getString(R.string.str_report_success);
		assertTrue(waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(reasons.isShowing());
	}

	@Test
	public void fullDataOpensTheAlbumPostsAndReceivedGifts() throws Exception {
		String b = member("13900000851", "小紫");
		me("13900000852");
		InterFace.Recharge("1", "1"); // the test's own top-up
		// b's data page counts this one gift, and the received-gift list then shows the sender's
		// name.
		InterFace.sendGift(b, "小紫", "", "1");
		MemberDataActivity data = fullData(b);
		assertTrue(shows(data, "小紫"));
		assertEquals("1", text(data, R.id.tv_gift_num));

		data.findViewById(R.id.ll_photo).performClick();
		Intent album = nextScreen();
		assertEquals(MyPhotoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(b, album.getStringExtra("f_uid"));
		data.findViewById(R.id.ll_good).performClick();
		Intent posts = nextScreen();
		assertEquals(DynamicActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(b, posts.getStringExtra("userid"));
		data.findViewById(R.id.ll_gift).performClick();
		GetGiftActivity gifts = open(GetGiftActivity.class, nextScreen());
		assertTrue(waitFor(() -> shows(gifts, "我52")));
	}

	/**
	 * Depth-first search for the first GridView whose adapter has rows, so it returns null until
	 * the gift list has loaded and waitFor can poll it.
	 */
	private static GridView giftGrid(android.view.View v) {
		if (v instanceof GridView && ((GridView) v).getAdapter() != null && ((GridView) v).getAdapter().getCount() > 0) {
			return (GridView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				GridView g = giftGrid(((android.view.ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	/** Taps the first gift (a rose, 10 gold) on the gift screen and presses give. */
	private static Dialog give(GiftActivity gifts) throws InterruptedException {
		assertTrue(waitFor(() -> giftGrid(gifts.getWindow().getDecorView()) != null));
		// Clicking position 0 opens the send dialog, whose btn_giving asks to give the gift.
		giftGrid(gifts.getWindow().getDecorView()).performItemClick(null, 0, 0);
		Dialog send = ShadowDialog.getLatestDialog();
		send.findViewById(R.id.btn_giving).performClick();
		return send;
	}

	@Test
	public void giftLowersGoldAndTooLittleGoldAsksToRecharge() throws Exception {
		String b = member("13900000861", "小橙");
		me("13900000862");
		fullData(b).findViewById(R.id.tv_giving).performClick();
		Intent shop = nextScreen();
		assertEquals(GiftActivity.class.getName(), shop.getComponent().getClassName());

		GiftActivity gifts = open(GiftActivity.class, shop);
		// With no gold, the dialog's title changes to gift_gold_no_enough and its button leads to
		// BuyGoldActivity; after the top-up, the same screen sends the gift and 90 of the 100 gold
		// remain.
		Dialog poor = give(gifts);
		String noGold = RuntimeEnvironment.getApplication().getString(R.string.gift_gold_no_enough);
		assertTrue(waitFor(() -> noGold.equals(((TextView) poor.findViewById(R.id.tv_gift_title)).getText().toString())));
		poor.findViewById(R.id.btn_giving).performClick();
		assertEquals(BuyGoldActivity.class.getName(), nextScreen().getComponent().getClassName());

		InterFace.Recharge("1", "1"); // the test's own top-up: 100 gold
		give(gifts); // back on the same gift screen
		String sent = RuntimeEnvironment.getApplication().getString(R.string.gift_send_success);
		assertTrue(waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("90", ParasJson.ParaAccount(InterFace.userAccount()).getMoney());
	}

	/** Whether a thread of the class named so (e.g. "MemberMainActivity$DownLoadThread") is alive. */
	private static boolean running(String thread) {
		// Thread.getAllStackTraces lists only live threads, and matching on the end of the class
		// name finds a screen's inner worker thread class.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith(thread));
	}

	/** Registers a member who has recorded a voice introduction (saved as uid.amr, as the app names it). */
	private static String memberWithVoice(String login, String name) throws Exception {
		String uid = member(login, name);
		File amr = File.createTempFile("voice", ".amr");
		Files.write(amr.toPath(), "#!AMR\n hi".getBytes("UTF-8"));
		// A null answer would mean no reply, so the assertion stops the test before a member with
		// no voice is used.
		assertNotNull(InterFace.sendVoiceProfile(amr.getPath(), uid));
		return uid;
	}

	@Test
	public void aReplyThatComesAfterTheScreenIsLeftShowsNoDialog() throws Exception {
		String b = member("13900000881", "小绿");
		me("13900000882");
		MyApp.getmInstance().setOauth_token("stale");
		String relogin = RuntimeEnvironment.getApplication().getString(R.string.str_login_again);
		// Each screen is finished and destroyed before its getDataThread can return the
		// stale-token reply; once that thread ends and the looper runs, no relogin dialog may
		// appear.
		for (Class<? extends Activity> screen : Arrays.asList(GetGiftActivity.class, MemberMainActivity.class)) {
			Intent i = profileIntent(b, -1).setClass(RuntimeEnvironment.getApplication(), screen).putExtra("f_uid", b);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, i).create().start().resume();
			c.get().finish(); // left before the reply
			c.pause().stop().destroy();
			assertTrue(waitFor(() -> !running(screen.getSimpleName() + "$getDataThread")));
			shadowOf(Looper.getMainLooper()).idle();
			Dialog shown = ShadowDialog.getLatestDialog();
			// The latest dialog may be null or belong to something earlier, so only a dialog that
			// shows the relogin text counts as a failure.
			assertTrue(shown == null || !shows(shown.getWindow().getDecorView(), relogin));
		}
	}

	@Test
	public void aFollowThatFailsCanBeTriedAgain() throws Exception {
		String b = member("13900000891", "小粉");
		me("13900000892");
		MemberMainActivity page = profile(b, -1);
		page.findViewById(R.id.tv_data).performClick();
		MemberDataActivity data = open(MemberDataActivity.class, nextScreen());
		System.setProperty(InterFace.SERVER_PROPERTY, "http://127.0.0.1:1/");
		try {
			page.findViewById(R.id.img_collect).performClick();
			data.findViewById(R.id.img_collect).performClick();
			// With the server closed, each of the two follow taps fails and shows one toast, two
			// in all.
			assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
		} finally {
			StandIn.start();
		}
		// After the restart, both screens must follow again, so a failed follow has not left
		// either button stuck.
		data.findViewById(R.id.img_collect).performClick();
		assertTrue(waitFor(() -> "1".equals(text(data, R.id.tv_like_num))));
		page.findViewById(R.id.img_collect).performClick();
		ImageView love = (ImageView) page.findViewById(R.id.img_collect);
		assertTrue(waitFor(() -> shadowOf(love.getDrawable()).getCreatedFromResId() == R.drawable.love_b_h));
	}

	@Test
	public void helloAndNextDoNotWaitForTheProfile() throws Exception {
		member("13900000901", "小一");
		String b = member("13900000902", "小二");
		me("13900000903");
		ActivityController<MemberMainActivity> c = Robolectric.buildActivity(MemberMainActivity.class,
				profileIntent(b, -1)).create().start().resume();
		MemberMainActivity page = c.get();
		// before the profile has come: data, play and follow have nothing to act on yet
		page.findViewById(R.id.tv_data).performClick();
		page.findViewById(R.id.img_play).performClick();
		page.findViewById(R.id.img_collect).performClick();
		page.findViewById(R.id.tv_hello).performClick();
		page.findViewById(R.id.tv_next).performClick();
		String hello = RuntimeEnvironment.getApplication().getString(R.string.str_hello_success);
		assertTrue(waitFor(() -> hello.equals(ShadowToast.getTextOfLatestToast()) && "小一".equals(text(page, R.id.tv_name))));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, ParasJson.ParaMemberData(InterFace.getUserFollow(2, 20, 1)).size());
		c.pause().stop().destroy();
	}

	@Test
	public void theNextMembersVoicePlaysAndStopsWithThePage() throws Exception {
		String a = memberWithVoice("13900000911", "小蓝");
		String b = member("13900000912", "小白");
		me("13900000913");
		// A 60 s duration keeps the shadow player in STARTED long enough to observe it before the
		// page is destroyed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<MemberMainActivity> c = Robolectric.buildActivity(MemberMainActivity.class,
				profileIntent(b, -1)).setup();
		MemberMainActivity page = c.get();
		assertTrue(waitFor(() -> "小白".equals(text(page, R.id.tv_name))));
		page.findViewById(R.id.tv_next).performClick();
		assertTrue(waitFor(() -> "小蓝".equals(text(page, R.id.tv_name))));
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_play).getVisibility());

		page.findViewById(R.id.img_play).performClick();
		Field f = MemberMainActivity.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		ShadowMediaPlayer player = Shadow.extract((MediaPlayer) f.get(page));
		assertTrue(waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED));
		// The played file is soundFile/<uid>.amr for the member shown after next, matching the
		// naming memberWithVoice relies on.
		assertEquals(DataSource.toDataSource(new File(MyApp.getmInstance().soundFile, a + ".amr").getPath()),
				player.getDataSource());
		c.pause().stop().destroy();
		// Destroying the page releases the player, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void aVoiceThatCannotBeFetchedIsNotTriedForever() throws Exception {
		String a = memberWithVoice("13900000921", "小棕");
		me("13900000922");
		// No directory can be created under /dev/null, so the download fails; the test passes only
		// if each screen's DownLoadThread ends instead of retrying.
		MyApp.getmInstance().soundFile = "/dev/null/sound"; // nowhere to save it
		MemberMainActivity page = profile(a, -1);
		page.findViewById(R.id.img_play).performClick();
		assertTrue(waitFor(() -> !running("MemberMainActivity$DownLoadThread")));
		page.findViewById(R.id.tv_data).performClick();
		open(MemberDataActivity.class, nextScreen()).findViewById(R.id.img_play).performClick();
		assertTrue(waitFor(() -> !running("MemberDataActivity$DownLoadThread")));
	}
}
