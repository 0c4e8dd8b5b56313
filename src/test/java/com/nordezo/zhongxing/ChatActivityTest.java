/*
 * Opens the chat screen with a peer and checks that text, voice, photos and expressions show in
 * the list and reach the peer's stored history. setUp creates two fresh logins and leaves the
 * test's own user signed in; history() switches the session to the given login and reads its
 * conversation with the other user, so it is called only after the screen has been checked. Rows
 * are read through the list adapter, where item view type 0 is the peer's bubble and 1 the user's
 * own. idle() lets replies from background work land on the main thread before each check.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.Screens;
import com.nordezo.StandIn;
import com.nordezo.bean.ChatBean;
import com.nordezo.bean.PhotoUrlBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends Screens {

	/**
	 * Fresh logins for every test, so no test sees another's messages.
	 */
	private String peer, me, peerLogin, meLogin;

	@Before
	public void setUp() {
		peerLogin = StandIn.newLogin();
		meLogin = StandIn.newLogin();
		peer = StandIn.signIn(peerLogin, "pw");
		// The test's own user signs in last, so the screen opens as them.
		me = StandIn.signIn(meLogin, "pw");
	}

	private ChatActivity open() throws InterruptedException {
		return open("0");
	}

	/**
	 * isRare becomes the is_rare extra: "0" for an ordinary peer, "1" for the case that needs VIP
	 * before chatting.
	 */
	private ChatActivity open(String isRare) throws InterruptedException {
		Intent intent = new Intent().putExtra("uid", peer).putExtra("uname", "TA")
				.putExtra("image", "").putExtra("is_rare", isRare);
		ChatActivity a = open(ChatActivity.class, intent);
		// Drains the main looper after launch so the loaded history is on screen before the test
		// reads the list.
		idle();
		return a;
	}

	private static Object field(Object o, String name) {
		try {
			// Looks only in the object's own runtime class, not its superclasses; a missing or
			// unreadable field is rethrown unchecked so callers need no catch.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void touch(View v, int action, long time) {
		// Down time and event time are equal, at point (1,1); callers space the times apart to set
		// how long a press lasts.
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1, 1, 0));
	}

	private static void idle() throws InterruptedException {
		// About a second in all: a hundred rounds of draining the main looper with 10 ms sleeps
		// between, giving other threads time to post back.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void pickFromGallery(ChatActivity a) throws Exception {
		// lin_photo starts the picker for a result; answering with RESULT_OK and a three-byte
		// temporary file's uri hands the activity a picture to upload.
		a.findViewById(R.id.lin_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File f = File.createTempFile("chat", ".jpg");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private ArrayList<ChatBean> history(String login, String with) {
		// Leaves the given login signed in, and the history is read from that side.
		StandIn.signIn(login, "pw");
		return ParasJson.getListByJson(InterFace.getChatHistory(with).data, ChatBean.class);
	}

	@Test
	public void openingShowsTheConversationWithThePeer() throws Exception {
		StandIn.signIn(peerLogin, "pw");
		// The peer sends before the test's user opens the chat, so the only row must be the
		// peer's: not self and view type 0.
		InterFace.sendMessage("1," + peer + ",0,TA", "你好", me, 1);
		StandIn.signIn(meLogin, "pw");

		ChatActivity a = open();
		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		assertEquals(1, lv.getAdapter().getCount());
		ChatBean row = (ChatBean) lv.getAdapter().getItem(0);
		assertEquals("你好", row.getContent());
		assertEquals(0, row.getIsSelf());
		assertEquals(0, lv.getAdapter().getItemViewType(0)); // the peer's bubble
	}

	@Test
	public void sentTextShowsAndReachesThePeersConversation() throws Exception {
		ChatActivity a = open();
		((EditText) a.findViewById(R.id.et_chat)).setText("晚上好");
		a.findViewById(R.id.btn_send).performClick();
		idle();

		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, lv.getAdapter().getItemViewType(0)); // own bubble
		// The input is cleared after sending, and the peer's copy of the message is not marked as
		// self.
		assertEquals("", ((TextView) a.findViewById(R.id.et_chat)).getText().toString());
		ArrayList<ChatBean> peers = history(peerLogin, me);
		assertEquals(1, peers.size());
		assertEquals("晚上好", peers.get(0).getContent());
		assertEquals(0, peers.get(0).getIsSelf());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		// Spaces only: nothing shows and nothing reaches the server.
		ChatActivity a = open();
		((EditText) a.findViewById(R.id.et_chat)).setText("   ");
		a.findViewById(R.id.btn_send).performClick();
		idle();

		assertEquals(0, ((ListView) a.findViewById(R.id.lv_chat)).getAdapter().getCount());
		assertEquals(0, history(peerLogin, me).size());
	}

	@Test
	public void aRareMemberNeedsVipBeforeChatting() throws Exception {
		// Without VIP grade, sending to a rare peer shows a dialog with str_chat_content_before
		// instead, and no message is stored.
		MyApp.getmInstance().setGrade(false);
		ChatActivity a = open("1");
		((EditText) a.findViewById(R.id.et_chat)).setText("你好");
		a.findViewById(R.id.btn_send).performClick();
		idle();

		TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info);
		assertEquals(a.getString(R.string.str_chat_content_before), info.getText().toString());
		assertEquals(0, history(peerLogin, me).size());
	}

	@Test
	public void heldTalkIsSentAsVoiceWithItsLengthAndPlaysWhileAShortPressIsRefused() throws Exception {
		ChatActivity a = open();
		a.findViewById(R.id.img_voice).performClick();
		View rcd = a.findViewById(R.id.btn_rcd);
		assertTrue(rcd.isShown());
		// The first press lifts after 500 ms and must show the too-short hint; the second is held
		// from t+1000 to t+3000, 2000 ms, shown as "2" in the row and stored as a duration of 2.
		long t = SystemClock.uptimeMillis();
		touch(rcd, MotionEvent.ACTION_DOWN, t);
		assertTrue(a.findViewById(R.id.voice_rcd_hint_rcding).isShown());
		touch(rcd, MotionEvent.ACTION_UP, t + 500);
		assertTrue(a.findViewById(R.id.voice_rcd_hint_tooshort).isShown());

		touch(rcd, MotionEvent.ACTION_DOWN, t + 1000);
		assertTrue(a.findViewById(R.id.volume).isShown());
		// Robolectric's recorder writes nothing: the test plays the microphone into its output file
		String recorded = ((ShadowMediaRecorder) Shadow.extract(field(field(a, "mSensor"), "mRecorder")))
				.getOutputPath();
		Files.write(new File(recorded).toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		touch(rcd, MotionEvent.ACTION_UP, t + 3000);
		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));

		String url = ((ChatBean) lv.getAdapter().getItem(0)).getContent();
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("2", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString().trim());
		// Playback reads the file under soundFile named by the sent URL's last path segment;
		// registering it with a 60000 ms duration and no preparation delay lets the shadow player
		// start.
		File played = new File(MyApp.getmInstance().soundFile, url.substring(url.lastIndexOf('/') + 1));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		row.findViewById(R.id.rl_play).performClick();
		assertTrue(waitFor(() -> field(a, "mediaPlayer") != null));
		MediaPlayer player = (MediaPlayer) field(a, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
		// img_text switches back from the hold-to-talk button to the text field.
		a.findViewById(R.id.img_text).performClick();
		assertTrue(a.findViewById(R.id.et_chat).isShown());

		ArrayList<ChatBean> peers = history(peerLogin, me);
		assertEquals(1, peers.size());
		assertEquals(url, peers.get(0).getContent());
		// Voice messages are stored as .amr URLs with msg_type 2.
		assertTrue(url.endsWith(".amr"));
		assertEquals(2, peers.get(0).getMsg_type());
		assertEquals(2, peers.get(0).getDuration());
	}

	@Test
	public void aPhotoFromTheGalleryIsUploadedSentAndOpensLarge() throws Exception {
		ChatActivity a = open();
		// lin_add_other opens the extra panel holding the camera and photo choices.
		a.findViewById(R.id.lin_add_other).performClick();
		assertTrue(a.findViewById(R.id.lin_camera).isShown());
		pickFromGallery(a);
		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));

		View pic = lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_pic);
		assertEquals(View.VISIBLE, pic.getVisibility());
		pic.performClick();
		Intent large = nextScreen();
		assertEquals(ImagePagerActivity.class.getName(), large.getComponent().getClassName());
		// The URL handed to the large viewer must match the one stored for the peer, with msg_type
		// 5 for a picture.
		String url = ((PhotoUrlBean) ((ArrayList<?>) large.getSerializableExtra("image_urls")).get(0)).getUrl();
		ArrayList<ChatBean> peers = history(peerLogin, me);
		assertEquals(url, peers.get(0).getContent());
		assertEquals(5, peers.get(0).getMsg_type());
	}

	@Test
	public void aPictureRowBuiltOnATextRowShowsThePictureOnly() throws Exception {
		ChatActivity a = open();
		((EditText) a.findViewById(R.id.et_chat)).setText("晚上好");
		a.findViewById(R.id.btn_send).performClick();
		idle();
		a.findViewById(R.id.lin_add_other).performClick();
		pickFromGallery(a);
		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));

		// Feeds the text row back as convertView for the picture row, then the picture row for the
		// text row, so a recycled view must set tv_msg and img_pic visibility itself.
		View textRow = lv.getAdapter().getView(0, null, lv);
		View picRow = lv.getAdapter().getView(1, textRow, lv);
		assertEquals(View.VISIBLE, picRow.findViewById(R.id.img_pic).getVisibility());
		assertEquals(View.GONE, picRow.findViewById(R.id.tv_msg).getVisibility());
		View nextText = lv.getAdapter().getView(0, picRow, lv);
		assertEquals("晚上好", ((TextView) nextText.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals(View.VISIBLE, nextText.findViewById(R.id.tv_msg).getVisibility());
	}

	@Test
	public void aTappedExpressionShowsAsItsImageAndIsSent() throws Exception {
		ChatActivity a = open();
		a.findViewById(R.id.img_bq).performClick();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertTrue(waitFor(() -> pager.isShown() && pager.getChildCount() > 0));
		GridView page0 = (GridView) pager.getChildAt(0);
		// Item 5 of the first page inserts f005, and one ImageSpan over its four characters makes
		// it show as an image.
		page0.performItemClick(null, 5, 5);
		EditText et = (EditText) a.findViewById(R.id.et_chat);
		assertEquals("f005", et.getText().toString());
		assertEquals(1, et.getText().getSpans(0, 4, ImageSpan.class).length);
		// Moving to page 2 must mark that page's indicator with page_focused.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.page_focused,
				shadowOf(((ImageView) a.findViewById(R.id.page2_select)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.btn_send).performClick();
		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
		TextView msg = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_msg);
		// The sent row renders the code as an image too, while the server stores the plain code.
		assertEquals(1, ((Spanned) msg.getText()).getSpans(0, 4, ImageSpan.class).length);
		assertEquals("f005", history(peerLogin, me).get(0).getContent());
	}
}
