/*
 * Exercises the small dialogs and views of the widget package through their own buttons inside a
 * plain activity. Each test shows a dialog, clicks its views, and checks what the listener
 * received and whether the dialog dismissed itself. The camera test also installs its own media
 * provider to capture the file registered for the capture.
 */
package com.nordezo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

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
		// The values are set directly on the NumberPickers, with no scrolling, and are expected
		// back unchanged, month included.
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

	/** The phone's media store: for a target below 30 the platform registers a file:// capture target with it. */
	public static class Media extends ContentProvider {
		/**
		 * This field is static, so the test can read what the registered provider instance saw
		 * without holding that instance.
		 */
		static String scanned;
		static final Uri CONTENT = Uri.parse("content://media/external/images/media/1");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, CONTENT);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cameraHandsOnItsFileBeforeTheCaptureAndGalleryPicksAnImage() {
		// Registers Media under the media store authority, so media store calls made by the
		// platform reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Environment.getExternalStorageDirectory().mkdirs();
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
		// The camera writes to the very file the caller was given.
		assertEquals(path[0], Media.scanned);
		// The output extra carries the content uri returned by the provider, not a file path.
		assertEquals(Media.CONTENT, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Starting the camera dismisses the dialog, so it is shown again before the gallery click.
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
		// Each choice dismisses PullDialog, so it is shown again before the second click.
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

		ChoicePhotoDialog photo = new ChoicePhotoDialog(activity, new ChoicePhotoDialog.OnOkListener() {
			@Override
			public void onOkClick(int choiceposition) {
				// This reuses the first counter to hold the chosen position.
				calls[0] = choiceposition;
			}
		});
		photo.show();
		// Choosing tv_large and then confirming with btn_ok is expected to report position 1.
		photo.findViewById(R.id.tv_large).performClick();
		photo.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, calls[0]);
		assertFalse(photo.isShowing());
	}

	@Test
	public void oneTapOnALinkClicksItOnce() {
		final int[] clicks = new int[1];
		SpannableString s = new SpannableString("链接");
		s.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				clicks[0]++;
			}
		}, 0, s.length(), 0);
		myLinkText link = new myLinkText(activity);
		// Selectable text lets the TextView handle the gesture itself. The test checks that a tap
		// with a small move still fires the span exactly once.
		link.setTextIsSelectable(true);
		link.setText(s);
		activity.setContentView(link);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		// A one-pixel move stays inside the touch slop, so the gesture still counts as a tap.
		link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 3, 2, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 3, 2, 0));
		assertEquals(1, clicks[0]);
	}

	@Test
	public void loadingDialogShowsTheTextItIsGiven() {
		LoadingDialog loading = new LoadingDialog(activity);
		// showStr is expected to show the dialog as well as set its text.
		loading.showStr("正在提交");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loading.isShowing());
		assertEquals("正在提交", ((TextView) loading.findViewById(R.id.tv_info)).getText().toString());
	}
}
