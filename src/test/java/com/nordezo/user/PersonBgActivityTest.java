/*
 * Tests PersonBgActivity, which sets the personal background shown in the profile's center. Its
 * grid has an extra cell in front of the presets from InterFace.background(): tapping a preset
 * saves it, and tapping the first cell picks an own picture, requests a 2:1 crop and uploads the
 * result. Both paths end by opening MainActivity at position 1. Two of the tests cover the timing
 * between the preset list answer and the first layout. The loopers helper checks that uploads do
 * not leave Looper threads running, and other test classes use it too.
 */
package com.nordezo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.nordezo.MediaStoreFiles;
import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.zhongxing.EditDynamicActivity;
import com.nordezo.zhongxing.MainActivity;
import com.nordezo.zhongxing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonBgActivityTest {

	private String me;

	static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Threads that sit in a Looper's loop: an upload thread left there never ends. */
	static long loopers() {
		// Counts live threads whose current stack includes Looper.loop; tests compare the count
		// before and after an upload, so an upload thread left looping shows up as a rise.
		return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.stream(t).anyMatch(
				f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))).count();
	}

	@Before
	public void setUp() {
		// A new account for each test; me is its uid, used to read personal_bg1 back.
		me = StandIn.signIn(StandIn.newLogin(), "pw");
	}

	private static PersonBgActivity open() throws InterruptedException {
		PersonBgActivity a;
		// holding the stand-in's lock lets the first layout (which makes the grid's adapter) come
		// before the answer, so the list goes through setData
		synchronized (StandIn.start()) {
			// The activity is set up while the lock is held, so the server cannot answer yet.
			a = Robolectric.buildActivity(PersonBgActivity.class).setup().get();
			// This idle runs the first layout while the answer is still blocked.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the lock is released the list answer arrives and goes to the existing adapter.
		idle();
		return a;
	}

	private static void writePicture(File f, int w, int h) throws Exception {
		// A plain blue image of w by h pixels in ARGB_8888, stored as PNG so that it can be
		// decoded and measured.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void backOnTheCenter(Activity a) {
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Position 1 is the extra the activity sends to MainActivity; 0 is only the default used
		// if the extra is missing.
		assertEquals(1, main.getIntExtra("position", 0));
	}

	@Test
	public void aPresetBecomesMyBackground() throws Exception {
		PersonBgActivity a = open();
		GridView grid = (GridView) a.findViewById(R.id.gv_photo);
		// The second preset from the server's list, index 1.
		String preset = ParasJson.ParaPersonBg(InterFace.background()).get(1).getAttach();
		// The grid has one more cell than there are presets, because cell 0 is the own-picture
		// cell; so grid position 2 maps to preset index 1, as used below.
		assertEquals(ParasJson.ParaPersonBg(InterFace.background()).size() + 1, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 0);
		idle();

		backOnTheCenter(a);
		assertEquals(preset, ParasJson.ParasProfile(InterFace.getProFile(me)).personal_bg1);
	}

	@Test
	public void aListThatComesBeforeTheFirstLayoutFillsTheGrid() throws Exception {
		// Only create runs here; the idle that follows lets the list answer arrive before start,
		// resume and the first layout.
		ActivityController<PersonBgActivity> c = Robolectric.buildActivity(PersonBgActivity.class).create();
		idle();
		PersonBgActivity a = c.start().resume().visible().get();
		idle();
		GridView grid = (GridView) a.findViewById(R.id.gv_photo);
		// A list that arrived early still fills the grid once the layout exists, plus the
		// own-picture cell.
		assertEquals(ParasJson.ParaPersonBg(InterFace.background()).size() + 1, grid.getAdapter().getCount());
	}

	@Test
	public void myOwnPictureIsCroppedTwoToOneAndUploaded() throws Exception {
		MediaStoreFiles.install();
		PersonBgActivity a = open();
		// Baseline thread count taken after opening, so only the upload is measured.
		long loopers = loopers();
		((GridView) a.findViewById(R.id.gv_photo)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File mine = File.createTempFile("mine", ".png");
		// A 60 by 40 picture; its width sets the crop size.
		writePicture(mine, 60, 40);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreFiles.add(mine)));

		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop keeps the picture's width of 60 and halves it for the height, 60 / 2 = 30,
		// giving a 2:1 result.
		assertEquals(60, crop.getIntExtra("outputX", 0));
		assertEquals(30, crop.getIntExtra("outputY", 0));
		// a cancelled crop uploads nothing
		shadowOf(a).clearNextStartedActivities();
		shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		// Acts as the crop app by writing a 60 by 30 image to the path given in the crop's output
		// extra.
		writePicture(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 60, 30);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		idle();

		backOnTheCenter(a);
		// The upload thread must have ended, so the count matches the baseline.
		assertEquals(loopers, loopers());
		String bg = ParasJson.ParasProfile(InterFace.getProFile(me)).personal_bg1;
		// The saved background is a server file named bg_ followed by the uid.
		assertTrue(bg, bg.contains("/files/bg_" + me));
		InputStream in = new URL(bg).openStream();
		// The URL serves a non-empty image.
		assertTrue(in.readAllBytes().length > 0);
		in.close();
	}

	/** C1: the "log in again" OK of these screens is InfoDialog's tv_ok. */
	@Test
	public void aStaleSessionAsksToLogInAgainAndOkOpensLogin() throws Exception {
		// The token is made stale before the screen opens, so the initial list request is refused.
		MyApp.getmInstance().setOauth_token("stale");
		PersonBgActivity bg = open();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(bg.getString(R.string.str_login_again),
				((android.widget.TextView) info.findViewById(R.id.tv_info)).getText().toString());
		info.findViewById(R.id.tv_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(bg).getNextStartedActivity().getComponent().getClassName());

		EditDynamicActivity post = Robolectric.buildActivity(EditDynamicActivity.class).setup().get();
		// tv_right on EditDynamicActivity sends the post, which the stale token also makes the
		// server refuse.
		post.findViewById(R.id.tv_right).performClick();
		idle();
		// That refusal shows the same kind of dialog, and its tv_ok leads to LoginActivity too.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
	}
}
