/*
 * Exercises MyDataActivity, the profile editor, against the StandIn server, with a fresh account
 * for each test. Rows open an edit dialog, an option list or AddressActivity. After each change
 * the test compares the row's text on screen with the profile read back through InterFace and
 * ParasJson, so both the display and the saved data are covered. The avatar test sends a camera
 * result and then a gallery result through MediaStoreFiles and checks that the uploaded bytes are
 * served at the new avatar URL. It also checks that the upload leaves no extra Looper thread
 * behind.
 */
package com.nordezo.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.MediaStoreFiles;
import com.nordezo.StandIn;
import com.nordezo.bean.DataBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.zhongxing.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyDataActivityTest {

	/**
	 * The uid returned by signIn, used by profile() to read this account's saved data.
	 */
	private String me;
	private MyDataActivity a;

	/**
	 * Drains the main looper 100 times, 10 ms apart (about one second), so that answers from
	 * background network calls get posted and handled before the test checks anything.
	 */
	static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Before
	public void setUp() throws Exception {
		// newLogin gives each test its own account, so edits from one test never show up in
		// another test's profile.
		me = StandIn.signIn(StandIn.newLogin(), "pw");
		a = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		// Lets the initial profile load finish so that the row texts are filled before any row is
		// clicked.
		idle();
	}

	private DataBean profile() {
		// Reads the server's copy of the profile, independent of what the screen shows.
		return ParasJson.ParasProfile(InterFace.getProFile(me));
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row of the dialog's list, then its OK. */
	private static void choose(Dialog d, int row) throws InterruptedException {
		// The option dialogs and the area dialogs share one list id, lv_addr, so this helper
		// serves both.
		ListView lv = (ListView) d.findViewById(R.id.lv_addr);
		// The position and the id are both the row index; the selection takes effect only when
		// tv_ok is clicked afterwards.
		lv.performItemClick(null, row, row);
		d.findViewById(R.id.tv_ok).performClick();
		idle();
	}

	@Test
	public void rowsAreEditedOneByOneWithTheStandInsOptionsAndAreas() throws Exception {
		a.findViewById(R.id.rl2).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_num)).setText("小明");
		edit.findViewById(R.id.tv_ok).performClick();
		idle();
		assertEquals("小明", text(R.id.item2_tv2));
		// The success toast confirms the edit was saved on the server, not only shown in the row.
		assertEquals(a.getString(R.string.isSucccess), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.rl5).performClick();
		idle();
		Dialog sex = ShadowDialog.getLatestDialog();
		assertEquals(2, ((ListView) sex.findViewById(R.id.lv_addr)).getAdapter().getCount());
		choose(sex, 1);
		assertEquals("女", text(R.id.item5_tv2));

		a.findViewById(R.id.rl15).performClick();
		// rl15 starts AddressActivity for a result; its intent is used to build that screen so the
		// result can be routed back.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		AddressActivity addr = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
		addr.findViewById(R.id.tv_province).performClick();
		idle();
		choose(ShadowDialog.getLatestDialog(), 2); // 广东
		addr.findViewById(R.id.tv_city).performClick();
		idle();
		choose(ShadowDialog.getLatestDialog(), 1); // 深圳市
		addr.findViewById(R.id.tv_ok).performClick();
		// The area picker's result intent is handed back as if Android had delivered it for the
		// original request.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
		idle();
		assertEquals("广东深圳市", text(R.id.item15_tv2));

		DataBean p = profile();
		assertEquals("小明", p.uname);
		assertEquals("女", p.sex);
		assertEquals("广东 深圳市", p.location);
	}

	/** An area picker cancelled before its list arrives shows no dialog. */
	@Test
	public void anAreaPickerCancelledEarlyShowsNoList() throws Exception {
		// No intent is given, so this is the picker opened on its own.
		AddressActivity addr = Robolectric.buildActivity(AddressActivity.class).setup().get();
		addr.findViewById(R.id.tv_province).performClick();
		// Cancel is pressed straight after the province tap, before idle lets the province list
		// arrive.
		addr.findViewById(R.id.tv_cancel).performClick();
		idle();
		// The dialog counts as cancelled once it is no longer showing, even though the list may
		// arrive later.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textRowsRefuseEmptyTextAndAShortMobile() throws Exception {
		// rl4 is the mobile row; seven digits are too short for a phone number.
		a.findViewById(R.id.rl4).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_num)).setText("1381234");
		edit.findViewById(R.id.tv_ok).performClick();
		// The refusal appears in the dialog's hint line, and the dialog stays open.
		assertEquals(a.getString(R.string.str_for_phone_right),
				((TextView) edit.findViewById(R.id.tv_hint)).getText().toString());

		edit.findViewById(R.id.tv_cancel).performClick();
		// The test keeps using the dialog obtained from rl4, so it relies on rl3 opening that same
		// dialog object.
		a.findViewById(R.id.rl3).performClick();
		((EditText) edit.findViewById(R.id.et_num)).setText("  ");
		// Two spaces count as empty input, since the expected hint is str_input followed by the
		// row's label with spaces removed.
		edit.findViewById(R.id.tv_ok).performClick();
		idle();
		assertEquals(a.getString(R.string.str_input) + text(R.id.item3_tv1).replaceAll(" ", ""),
				((TextView) edit.findViewById(R.id.tv_hint)).getText().toString());
		DataBean p = profile();
		// The short mobile from the first attempt must not have reached the server.
		assertNotEquals("1381234", p.mobile);
		// Neither refused entry produced a toast, so nothing was saved.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void avatarComesFromTheCameraOrTheGallery() throws Exception {
		// Makes MediaStore URIs resolvable to temp files, so a camera output URI can be written to
		// and a gallery URI can be read.
		MediaStoreFiles.install();
		long loopers = PersonBgActivityTest.loopers();
		a.findViewById(R.id.item1_img1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		byte[] photo = { 9, 8, 7, 6 };
		// Acts as the camera by writing four known bytes to the file behind the EXTRA_OUTPUT URI
		// the activity asked for.
		Files.write(MediaStoreFiles.fileOf((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), photo);
		// A camera result has no data intent, so the activity has to read the file it named
		// itself.
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
		idle();

		String avatar = profile().avatar_big;
		// After the upload, MyApp's icon URL and the server's avatar_big agree.
		assertEquals(avatar, MyApp.getmInstance().getIcon_url());
		InputStream in = new URL(avatar).openStream();
		// The served image is byte-for-byte the photo that was written.
		assertArrayEquals(photo, in.readAllBytes());
		in.close();

		a.findViewById(R.id.item1_img1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File f = File.createTempFile("gallery", ".jpg");
		Files.write(f.toPath(), new byte[] { 5, 5 });
		// The gallery result gives its picture as the data URI, through MediaStoreFiles instead of
		// a camera output file.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreFiles.add(f)));
		idle();
		// A second upload must give a new avatar URL rather than reuse the first one.
		assertNotEquals(avatar, profile().avatar_big);
		assertEquals(profile().avatar_big, MyApp.getmInstance().getIcon_url());
		assertEquals(loopers, PersonBgActivityTest.loopers());
	}
}
