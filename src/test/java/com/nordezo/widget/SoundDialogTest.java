/*
 * Checks the hold-to-talk recording of SoundDialog by calling the dialog's onTouchEvent directly
 * and reading the recorder inside its SoundMeter through reflection. A down event starts an AMR
 * narrowband recording, and the test captures its output path. The up event two seconds later must
 * hand that same path to onOk, together with a name that is the file's stem in the sound folder.
 * Cancelling must drop the recorder, and a later down must create a new one.
 */
package com.nordezo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nordezo.config.MyApp;
import com.nordezo.tools.SoundMeter;
import com.nordezo.zhongxing.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class SoundDialogTest {

	/**
	 * Looks only at fields declared by the object's own class, so a field inherited from a
	 * superclass throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void holdingTalkRecordsAmrIntoTheSoundFolderAndHandsOnThatFile() throws Exception {
		// Makes sure the external storage directory exists before any recording path under it is
		// used.
		Environment.getExternalStorageDirectory().mkdirs();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] sent = new String[2];
		SoundDialog dialog = new SoundDialog(activity, new SoundDialog.onOkListern() {
			@Override
			public void onOk(String path, String name) {
				sent[0] = path;
				sent[1] = name;
			}
		});
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		dialog.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5000, 5000, 0));

		SoundMeter meter = (SoundMeter) field(dialog, "mSensor");
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(meter, "mRecorder"));
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		String file = recorder.getOutputPath();

		dialog.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5000, 5000, 0));
		// The name passed on is the file name with neither its folder nor its .amr suffix.
		assertEquals(MyApp.getmInstance().soundFile + "/" + sent[1] + ".amr", file);
		assertEquals(file, sent[0]);
	}

	@Test
	public void cancelMidRecordingStopsTheMicrophoneAndTheNextHoldRecordsAnew() throws Exception {
		Environment.getExternalStorageDirectory().mkdirs();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The touch is never released in this test, so no listener is needed.
		SoundDialog dialog = new SoundDialog(activity, null);
		dialog.show();
		long t = SystemClock.uptimeMillis();
		dialog.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
		SoundMeter meter = (SoundMeter) field(dialog, "mSensor");
		dialog.findViewById(R.id.ibtn_cancel).performClick();
		assertNull(field(meter, "mRecorder"));

		dialog.show();
		dialog.onTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
		assertNotNull(field(meter, "mRecorder"));
	}
}
