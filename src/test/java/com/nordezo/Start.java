/*
 * Follows the app's own screen flow with one loop whose step counter doubles as a timer. Each step
 * idles the main looper and sleeps 10 ms. A newly started activity is built and resets the counter
 * to 0, so step 150, 300 and 500 fall about 1.5 s, 3 s and 5 s after the latest screen opened.
 * show prints the texts that collect gathers and writes a PNG, and swipeToEnd drives pagers with
 * synthetic touches.
 */
package com.nordezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; run it with mvn -B -ntp test -Dtest=Start): the stand-ins (backend, pay server) on
 * loopback and the host clock in real time (as Screens sets them up), then the manifest's launcher, and each
 * screen the app opens by itself, printed with its texts 1.5 s after it opens (a screen that waits 3 s for a swipe has its pages swiped to the end) and saved as target/screens/NN-Name.png. Ends 5 s after the last
 * screen opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Screens {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent starts the chain; n counts screens from 1, so the first
		// file name begins with 01-.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		int n = 0;
		for (int step = 0; step < 500; step++) {
			if (next != null) {
				// Built from the class named in the intent's component; setup takes it through
				// create, start and resume.
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				n++;
				// Resetting the counter makes the 1.5 s, 3 s and 5 s marks count from this screen.
				step = 0;
			}
			if (step == 150) {
				show(screen, n);
			}
			if (step == 300) {
				// a screen that waits for the user's swipe (the guide): swipe its pages through to the end
				swipeToEnd(screen.getWindow().getDecorView());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			// Taking the intent removes it from the queue, so each started screen is built once.
			next = shadowOf(app).getNextStartedActivity();
			// A screen left before step 150 is captured now, in its last state, because its step
			// 150 will never come.
			if (next != null && step < 150) {
				show(screen, n);
			}
		}
	}

	private static void show(Activity a, int n) throws Exception {
		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + n + " " + a.getClass().getSimpleName() + ":" + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		// The bitmap has the decor view's laid-out size, and ARGB_8888 keeps alpha.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(new File(dir,
				String.format("%02d-%s.png", n, a.getClass().getSimpleName())))) {
			// PNG is lossless, so the quality value 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void swipeToEnd(View v) {
		// A pager is swiped and not searched further; other groups are searched depth-first for
		// pagers.
		if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			// one right-to-left finger swipe per page, and one more on the last page
			for (int i = 0; i < ((ViewPager) v).getAdapter().getCount()
					&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
				// peek leaves a started intent queued, so the run loop still takes it; the swipes
				// stop as soon as a start is pending.
				long t = SystemClock.uptimeMillis();
				// Worked example for a width of 480: down at x 432, eight moves 48 px apart at 10
				// ms steps down to 48, up at 48 after 100 ms.
				float y = v.getHeight() / 2f, x = v.getWidth() * 0.9f;
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				for (int k = 1; k <= 8; k++) {
					v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE,
							x - k * v.getWidth() / 10f, y, 0));
				}
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP,
						x - 0.8f * v.getWidth(), y, 0));
				// Idling 500 ms lets the pager settle on its new page before the next swipe.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				swipeToEnd(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void collect(View v, StringBuilder texts) {
		// Returning before the recursion means a hidden group hides all of its children.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// An empty EditText reports its hint instead, so input fields still show what they ask
			// for.
			if (t.length() == 0 && v instanceof EditText) {
				t = ((TextView) v).getHint();
			}
			if (t != null && t.length() > 0) {
				// Each text adds " [text]", so the printed line reads like "== 2 Name: [a] [b]".
				texts.append(" [").append(t).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
