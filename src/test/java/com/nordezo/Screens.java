package com.nordezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Base of the screen tests: the host clock follows real time (the banner timers re-post at a frozen
 * clock), screens opened here are closed after each test, and waits run the main looper in a
 * bounded loop.
 */
public abstract class Screens {

	private Thread clock;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void realTimeClock() {
		StandIn.start();
		clock = new Thread(() -> {
			try {
				while (true) {
					// Each 10 ms of real sleep moves the shadow clock 10 ms, so delayed posts come
					// due at about real speed.
					Thread.sleep(10);
					ShadowSystemClock.advanceBy(Duration.ofMillis(10));
				}
			} catch (InterruptedException e) {
				// test over
			}
		});
		// The loop never ends by itself; as a daemon it cannot keep the JVM alive if the @After
		// does not run.
		clock.setDaemon(true);
		clock.start();
	}

	@After
	public void closeScreens() throws InterruptedException {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		clock.interrupt();
		// join waits until the thread has left, so no clock advance spills into the next test.
		clock.join();
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Runs the main looper and the app's threads until done says so (about 8 s at most). */
	protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 800 rounds with a 10 ms sleep give the 8 s bound; time spent idling comes on top.
		for (int i = 0; i < 800; i++) {
			// Idling before the check runs the callbacks already posted, so a result they deliver
			// is seen in the same round.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** The next screen the app started, or null when none comes. */
	protected static Intent nextScreen() throws InterruptedException {
		// A one-slot array lets the lambda hand the intent out. getNextStartedActivity removes it
		// from the queue, so each started screen is returned once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Whether a shown TextView under v reads text. */
	protected static boolean shows(View v, String text) {
		// isShown needs the view and all its ancestors visible, and the match is on the whole
		// text, not a part of it.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}
}
