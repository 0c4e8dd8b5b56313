package com.nordezo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

import java.io.File;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetDialogsTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void dateDialogGivesBackTheDatePicked() {
		final int[] picked = new int[3];
		DateChoicDialog dialog = new DateChoicDialog(activity, new DateChoicDialog.MyOnClickListener() {
			@Override
			public void OnClickOklistener(int year, int month, int day) {
				picked[0] = year;
				picked[1] = month;
				picked[2] = day;
			}
		});
		dialog.show();
		((NumberPicker) dialog.findViewById(R.id.num_year)).setValue(1985);
		((NumberPicker) dialog.findViewById(R.id.num_month)).setValue(7);
		((NumberPicker) dialog.findViewById(R.id.num_day)).setValue(23);
		dialog.findViewById(R.id.btn_date_ok).performClick();
		assertEquals(1985, picked[0]);
		assertEquals(7, picked[1]);
		assertEquals(23, picked[2]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cameraHandsOnItsFileBeforeTheCaptureAndGalleryPicksAnImage() {
		final String[] path = new String[1];
		ShadowActivity shadow = shadowOf(activity);
		MyUpLoadImgDialog dialog = new MyUpLoadImgDialog(activity, R.style.myDialog,
				new MyUpLoadImgDialog.onCameraListern() {
					@Override
					public void onCameraStart(String filePath) {
						path[0] = filePath;
						// Nothing is started yet when the caller learns the path.
						assertEquals(null, shadowOf(activity).peekNextStartedActivity());
					}
				});
		dialog.show();
		dialog.findViewById(R.id.fromCamera).performClick();
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(11, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(new File(path[0])),
				camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertFalse(dialog.isShowing());

		dialog.show();
		dialog.findViewById(R.id.fromGallery).performClick();
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(10, gallery.requestCode);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
	}

	@Test
	public void choiceDialogsHandTheChoiceOnAndPullDialogClosesItself() {
		final int[] calls = new int[3];
		PullDialog pull = new PullDialog(activity, new PullDialog.OnSelectListener() {
			@Override
			public void onPullbackClick() {
				calls[0]++;
			}

			@Override
			public void onReportClick() {
				calls[1]++;
			}
		});
		pull.show();
		pull.findViewById(R.id.str_report).performClick();
		assertFalse(pull.isShowing());
		pull.show();
		pull.findViewById(R.id.str_pullback).performClick();
		assertFalse(pull.isShowing());
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);

		DelectDialog del = new DelectDialog(activity, new DelectDialog.onDelectLisener() {
			@Override
			public void onDelListener() {
				calls[2]++;
			}
		});
		del.show();
		del.findViewById(R.id.tv_del).performClick();
		assertEquals(1, calls[2]);
	}

	@Test
	public void loadingDialogShowsTheTextItIsGiven() {
		LoadingDialog loading = new LoadingDialog(activity);
		loading.showStr("正在提交");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loading.isShowing());
		assertEquals("正在提交", ((TextView) loading.findViewById(R.id.tv_content)).getText().toString());
	}
}
