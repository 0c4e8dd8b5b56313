/*
 * Hosts PerSonCenterFragment in a bare FragmentActivity and drives it with accounts prepared
 * through StandIn and InterFace, then checks its views, the intents it starts, the saved profile
 * and its media player. Each test signs in before calling open(), because the fragment loads the
 * profile of whatever session MyApp holds when it is added. open() stores the host and fragment in
 * fields that later steps read. The recording and playing helpers reach private fields of
 * SoundDialog, its sensor and the fragment by reflection, so they depend on those field names.
 */
package com.nordezo.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.tools.SoundMeter;
import com.nordezo.user.SignatureActivity;
import com.nordezo.widget.SoundDialog;
import com.nordezo.zhongxing.DynamicActivity;
import com.nordezo.zhongxing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The personal center (menu position 0) hosted as MainActivity hosts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PerSonCenterFragmentTest {

	private FragmentActivity host;
	private PerSonCenterFragment center;

	/**
	 * Runs the main looper a hundred times with 10 ms sleeps between runs, about one second in
	 * all, so that replies from background work can arrive and have their posted callbacks run; a
	 * reply slower than that is not waited for.
	 */
	static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Builds a fresh host on every call; the fragment goes into android.R.id.content, and the
	 * returned content view is where every R.id lookup in the tests happens.
	 */
	private View open() throws InterruptedException {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		center = new PerSonCenterFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, center).commit();
		idle();
		return host.findViewById(android.R.id.content);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field declared in a superclass
	 * would throw NoSuchFieldException here.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void showsGiftsPhotosGoldSignatureAndOpensMyAndFriendsPosts() throws Exception {
		// The first account is the one whose center is shown; its login is kept so it can be
		// signed in again after the second account has acted.
		String meLogin = StandIn.newLogin();
		String me = StandIn.signIn(meLogin, "pw");
		InterFace.Recharge("1", "1");
		InterFace.setFieldUser("intro", "我的签名");
		File pic = File.createTempFile("album", ".jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		InterFace.upUserAlbum(pic.getAbsolutePath());
		// A second account tops up and sends one gift to the first, which gives the first a
		// received-gift count of 1; signing the first in again makes the fragment load that
		// account's data.
		StandIn.signIn(StandIn.newLogin(), "pw");
		InterFace.Recharge("1", "1");
		InterFace.sendGift(me, meLogin, "", "1");
		StandIn.signIn(meLogin, "pw");

		View v = open();
		// The expected values trace the setup: one gift received, one album photo uploaded, 100
		// gold from the single recharge, and the intro set above.
		assertEquals("1", text(v, R.id.btn_giving));
		assertEquals("0", text(v, R.id.btn_laud));
		assertEquals("1", text(v, R.id.item3_tv2));
		assertEquals("100", text(v, R.id.item4_tv2));
		assertEquals("我的签名", text(v, R.id.item1_tv2));
		// No voice introduction was recorded, so the play button stays hidden.
		assertEquals(View.GONE, v.findViewById(R.id.img_play).getVisibility());

		// rl8 opens DynamicActivity with Type 1 and this account's uid, and rl9 opens it with Type
		// 2.
		v.findViewById(R.id.rl8).performClick();
		Intent mine = shadowOf(host).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(1, mine.getIntExtra("Type", 0));
		assertEquals(me, mine.getStringExtra("userid"));
		v.findViewById(R.id.rl9).performClick();
		assertEquals(2, shadowOf(host).getNextStartedActivity().getIntExtra("Type", 0));
	}

	@Test
	public void signatureEditedInSignatureActivityShowsAndIsSaved() throws Exception {
		String me = StandIn.signIn(StandIn.newLogin(), "pw");
		InterFace.setFieldUser("intro", "旧签名");
		View v = open();

		// rl1 passes the current signature as the Signature extra, which SignatureActivity uses to
		// prefill et1.
		v.findViewById(R.id.rl1).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals("旧签名", started.getStringExtra("Signature"));
		SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, started).setup().get();
		assertEquals("旧签名", ((EditText) sign.findViewById(R.id.et1)).getText().toString());
		((EditText) sign.findViewById(R.id.et1)).setText("新签名");
		sign.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
		// The result is handed back through receiveResult, because the shadow does not pass one
		// activity's result to another by itself; after idle, item1_tv2 and the saved intro must
		// both show the new text.
		shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
		idle();

		assertEquals("新签名", text(v, R.id.item1_tv2));
		assertEquals("新签名", ParasJson.ParasProfile(InterFace.getProFile(me)).intro);
	}

	/** Records a voice introduction through rl7's dialog while the microphone hears voice. */
	private void record(View v, byte[] voice) throws Exception {
		// rl7 opens a SoundDialog; a press inside it starts a recording and the release ends it.
		v.findViewById(R.id.rl7).performClick();
		SoundDialog dialog = (SoundDialog) ShadowDialog.getLatestDialog();
		long t = SystemClock.uptimeMillis();
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
		// Robolectric's recorder writes nothing: the test plays the microphone into its output file
		MediaRecorder recorder = (MediaRecorder) field(field(dialog, "mSensor"), "mRecorder");
		// The recorder's output path is where the take is read from after the release, so the
		// bytes written there are what the fragment sends.
		String recorded = ((ShadowMediaRecorder) Shadow.extract(recorder)).getOutputPath();
		// The parent directory may not exist yet, and FileOutputStream would fail without it.
		new File(recorded).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(recorded);
		out.write(voice);
		out.close();
		// The up event is stamped 2000 ms after the down time, which gives the take a two-second
		// length.
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5000, 5000, 0));
		idle();
	}

	/** Plays the introduction; returns the file played. */
	private File play(View v, String me) throws Exception {
		v.findViewById(R.id.img_play).performClick();
		idle();
		// The expected file is the last path segment of the saved voice_profile URL under MyApp's
		// soundFile directory; for example, a URL ending in /abc.amr maps to soundFile/abc.amr.
		String url = ParasJson.ParasProfile(InterFace.getProFile(me)).voice_profile;
		File played = new File(MyApp.getmInstance().soundFile, url.substring(url.lastIndexOf('/') + 1));
		// The player is read after idle, so it is the one this click started; a state of STARTED
		// together with that data source shows the downloaded file itself is playing.
		ShadowMediaPlayer player = Shadow.extract(field(center, "mMediaPlayer"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(played.getPath()), player.getDataSource());
		return played;
	}

	@Test
	public void voiceIntroIsRecordedSentAndANewTakePlaysBack() throws Exception {
		String me = StandIn.signIn(StandIn.newLogin(), "pw");
		// Every source is given a 1000 ms duration, so the shadow player can prepare and start any
		// path it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		View v = open();
		record(v, "#!AMR\n first".getBytes("UTF-8"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.img_play).getVisibility());
		play(v, me);
		v.findViewById(R.id.img_play).performClick(); // stops

		byte[] voice = "#!AMR\n second".getBytes("UTF-8");
		record(v, voice);
		// The file played must hold the second take's bytes, which shows the new recording was
		// uploaded and fetched rather than the earlier file being played again.
		assertArrayEquals(voice, Files.readAllBytes(play(v, me).toPath()));
	}

	/** A voice intro the server cannot hand out is reported, not fetched again and again. */
	@Test
	public void voiceThatCannotBeDownloadedIsReported() throws Exception {
		StandIn.signIn(StandIn.newLogin(), "pw");
		View v = open();
		// soundPath points at a file on the StandIn server that nothing was uploaded to, so the
		// download fails and the fragment shows the thread_faile toast.
		center.soundPath = StandIn.start().baseUrl() + "files/none.amr";
		v.findViewById(R.id.img_play).performClick();
		idle();
		assertEquals(host.getString(R.string.thread_faile), ShadowToast.getTextOfLatestToast());
	}
}
