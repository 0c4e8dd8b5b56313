/*
 * Covers the photo album: uploading from the gallery, grouping by day, opening a photo in the
 * pager and deleting. MyPhotoActivity lists days, each row holding a grid of that day's photos.
 * Tapping a photo opens PhotoListActivity, which starts ImagePagerActivity at the tapped index
 * and, in edit mode, shows a delete button on each cell. The last step sets a stale token so that
 * a delete is refused and the login-again dialog's OK opens LoginActivity.
 */
package com.nordezo.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.zhongxing.ImagePagerActivity;
import com.nordezo.zhongxing.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityTest {

	static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Runs the full add flow: the add button, the gallery choice, then a result whose data is a
	 * plain file URI with three bytes.
	 */
	private static void upload(MyPhotoActivity a) throws Exception {
		a.findViewById(R.id.ibtn_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File f = File.createTempFile("album", ".jpg");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		idle();
	}

	@Test
	public void photosAreUploadedViewedAndDeleted() throws Exception {
		StandIn.signIn(StandIn.newLogin(), "pw");
		// The OpenPhotoList extra is set to 1 when the screen is built.
		MyPhotoActivity a = Robolectric
				.buildActivity(MyPhotoActivity.class, new Intent().putExtra("OpenPhotoList", 1)).setup().get();
		idle();
		ListView days = (ListView) a.findViewById(R.id.lv_photo);
		// A freshly signed-in account starts with no day groups.
		assertEquals(0, days.getAdapter().getCount());
		upload(a);
		upload(a);
		// Two photos uploaded in the same run land in one day group, so the list has one row.
		assertEquals(1, days.getAdapter().getCount());

		// Building the row view by hand gives access to its inner grid without a real layout pass.
		GridView group = (GridView) days.getAdapter().getView(0, null, days).findViewById(R.id.gv_photo);
		assertEquals(2, group.getAdapter().getCount());
		// Tapping the first photo of the day opens that day's PhotoListActivity.
		group.performItemClick(null, 0, 0);
		Intent list = shadowOf(a).getNextStartedActivity();
		PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, list).setup().get();
		idle();
		GridView grid = (GridView) photos.findViewById(R.id.gv_photo);
		grid.performItemClick(null, 1, 0);
		Intent pager = shadowOf(photos).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// The pager starts at the tapped grid position, 1 here.
		assertEquals(1, pager.getIntExtra("image_index", -1));

		// tv_right switches PhotoListActivity into edit mode, which makes the delete buttons
		// visible.
		photos.findViewById(R.id.tv_right).performClick();
		// A fresh view for cell 0 reflects the edit mode just set.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ibtn_del).getVisibility());
		cell.findViewById(R.id.ibtn_del).performClick();
		idle();

		assertEquals(1, grid.getAdapter().getCount());
		// The server agrees: the first day of the album now holds one photo.
		assertEquals(1, ParasJson.ParaPhotoList(InterFace.getUserAlbum("")).get(0).getPhotos().size());

		// a delete with an expired log-in: OK of the dialog opens the log-in screen
		MyApp.getmInstance().setOauth_token("stale");
		// The delete is tried on the remaining photo; the server refuses it because the token is
		// stale.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ibtn_del).performClick();
		idle();
		// The dialog's tv_ok is the login-again confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
	}
}
