/*
 * Drives EditDynamicActivity the way a signed-in user would: type text, add pictures through the
 * add tile's gallery dialog, then tap tv_right to publish. The posts are then read back from the
 * server with InterFace.getDynamic and ParasJson. open builds the screen, and idle pumps the main
 * looper so that callbacks posted by background work run before any assertion. Each test signs in
 * first because posts are looked up by the user id that signIn returns.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nordezo.StandIn;
import com.nordezo.bean.DynamicBean;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditDynamicActivityTest {

	/**
	 * Runs the main looper a hundred times with a 10 ms sleep between rounds, about a second in
	 * all. This lets work that finishes on other threads get its posted callbacks run, so an
	 * assertion made earlier would see the screen as it was before.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * setup takes the screen through create, start and resume. The idle afterwards runs whatever
	 * the screen posted while starting, before the test touches it.
	 */
	private static EditDynamicActivity open() throws InterruptedException {
		EditDynamicActivity a = Robolectric.buildActivity(EditDynamicActivity.class).setup().get();
		idle();
		return a;
	}

	/** Add tile, then "from gallery"; the test's picture comes back as the gallery's answer, and is returned. */
	static File pickFromGallery(Activity a, GridView grid) throws Exception {
		// Child 0 is the add tile. Clicking it opens the choice dialog, and that dialog's
		// fromGallery button starts the ACTION_PICK request checked below.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The file holds four bytes so that it is not empty. The upload-failure test deletes it
		// and later writes the same bytes back.
		File f = File.createTempFile("pic", ".jpg");
		Files.write(f.toPath(), new byte[] { 1, 2, 3, 4 });
		// receiveResult answers the exact pick intent with RESULT_OK and a file Uri, which is how
		// the screen's onActivityResult gets the picture.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		idle();
		return f;
	}

	@Test
	public void postWithTextAndPictureIsPublishedAndOpensMyPosts() throws Exception {
		String me = StandIn.signIn(StandIn.newLogin(), "pw");
		EditDynamicActivity a = open();
		((EditText) a.findViewById(R.id.et_dynamic)).setText("今天天气好");
		assertEquals("135", ((TextView) a.findViewById(R.id.tv_size)).getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.gv_photo);
		pickFromGallery(a, grid);
		// Two items: the one picture plus the add tile.
		assertEquals(2, grid.getAdapter().getCount());

		// A successful publish starts DynamicActivity for the signed-in user. The first page of
		// that user's posts then holds exactly this one post, with its text and one attachment.
		a.findViewById(R.id.tv_right).performClick();
		idle();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(me, next.getStringExtra("userid"));
		List<DynamicBean> posts = ParasJson.ParaDynamic(InterFace.getDynamic(me, 1, 10, 1));
		assertEquals(1, posts.size());
		assertEquals("今天天气好", posts.get(0).getDynamic_desc());
		assertEquals(1, posts.get(0).getDynamic_attachs().length);
	}

	@Test
	public void emptyPostIsRefusedWithTheServersWordAndATenthPictureIsRefused() throws Exception {
		String me = StandIn.signIn(StandIn.newLogin(), "pw");
		EditDynamicActivity a = open();
		// Publishing with no text and no pictures must close the spinner, start no screen and
		// store no post.
		a.findViewById(R.id.tv_right).performClick();
		idle();
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, ParasJson.ParaDynamic(InterFace.getDynamic(me, 1, 10, 1)).size());

		GridView grid = (GridView) a.findViewById(R.id.gv_photo);
		for (int i = 0; i < 9; i++)
			pickFromGallery(a, grid);
		// Nine picks give ten items, nine pictures and the add tile. A further tap on the add tile
		// only shows the str_dynamic_error toast, so the latest dialog is still the one from the
		// ninth pick.
		assertEquals(10, grid.getAdapter().getCount());
		Dialog last = ShadowDialog.getLatestDialog();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(a.getString(R.string.str_dynamic_error), ShadowToast.getTextOfLatestToast());
		assertEquals(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aPictureThatFailsToUploadStopsThePostAndARetryPostsItOnce() throws Exception {
		String me = StandIn.signIn(StandIn.newLogin(), "pw");
		EditDynamicActivity a = open();
		((EditText) a.findViewById(R.id.et_dynamic)).setText("两张图");
		GridView grid = (GridView) a.findViewById(R.id.gv_photo);
		pickFromGallery(a, grid);
		// The second picture's file is removed before publishing so that its upload fails. Its
		// bytes are kept so the file can be restored for the retry.
		File gone = pickFromGallery(a, grid);
		byte[] kept = Files.readAllBytes(gone.toPath());
		gone.delete();
		a.findViewById(R.id.tv_right).performClick();
		idle();
		// After the failed upload the spinner is closed, the screen stays open and nothing is
		// posted, so the first picture's upload alone did not create a post.
		assertEquals(a.getString(R.string.thread_faile), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertEquals(0, ParasJson.ParaDynamic(InterFace.getDynamic(me, 1, 10, 1)).size());

		Files.write(gone.toPath(), kept);
		a.findViewById(R.id.tv_right).performClick();
		idle();
		// After the file is restored, a second publish must store a post whose newest entry
		// carries both attachments.
		assertEquals(2, ParasJson.ParaDynamic(InterFace.getDynamic(me, 1, 10, 1)).get(0).getDynamic_attachs().length);
	}

	@Test
	public void aPictureThatComesBeforeTheFirstLayoutIsShown() throws Exception {
		// Only create and start are run, so the gallery result arrives before resume and the first
		// layout. The grid must still show the picture once the screen is resumed and visible.
		ActivityController<EditDynamicActivity> c = Robolectric.buildActivity(EditDynamicActivity.class).create().start();
		File f = File.createTempFile("pic", ".jpg");
		c.get().onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		EditDynamicActivity a = c.resume().visible().get();
		idle();
		assertEquals(2, ((GridView) a.findViewById(R.id.gv_photo)).getAdapter().getCount());
	}
}
