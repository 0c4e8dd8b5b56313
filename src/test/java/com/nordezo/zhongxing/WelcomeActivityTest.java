package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.user.LoginActivity;

/** The start: WelcomeActivity goes on to the guide, the log-in screen or, remembered, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Thread clock;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/**
	 * The host's clock follows real time, as on a device: the banner's scroll animation (Gallery)
	 * re-posts itself until its time is up, so a frozen clock would never let the looper go idle.
	 */
	@Before
	public void realTimeClock() {
		clock = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(10);
					ShadowSystemClock.advanceBy(Duration.ofMillis(10));
				}
			} catch (InterruptedException e) {
				// test over
			}
		});
		clock.setDaemon(true);
		clock.start();
	}

	/** Closes the screens, so the banner's timer of the main screen no longer reaches a live view. */
	@After
	public void closeScreensAndStopClock() throws InterruptedException {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		clock.interrupt();
		clock.join();
	}

	/** Runs the main looper (and the app's threads) until the app starts another screen. */
	private static Intent nextScreen() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	private static boolean shows(View v, String text) {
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

	@Test
	public void firstRunShowsTheGuideThenTheLogInScreen() throws Exception {
		screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
		GuideActivity guide = open(GuideActivity.class, nextScreen());

		((ViewPager) guide.findViewById(R.id.viewpage)).setCurrentItem(4, false);

		LoginActivity login = open(LoginActivity.class, nextScreen());
		assertTrue(login.findViewById(R.id.btn_login).isShown());
		assertFalse(MyApp.getmInstance().isFirst());
	}

	@Test
	public void rememberedUserLogsInToTheMainScreenWithMembers() throws Exception {
		StandIn.signIn("13900000101", "pw");
		InterFace.setFieldUser("uname", "小红");
		InterFace.setFieldUser("intro", "小红"); // the grid's cells show the signature
		StandIn.signIn("13900000102", "pw2");
		MyApp.getmInstance().setUid(null);
		MyApp.getmInstance().setOpenApp();
		MyApp.getmInstance().remeberMe("13900000102", "pw2");

		screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
		Intent next = nextScreen();
		MainActivity main = open(MainActivity.class, next);
		assertEquals(1, next.getIntExtra("openType", 0));

		for (int i = 0; i < 500 && !shows(main.getWindow().getDecorView(), "小红"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(shows(main.getWindow().getDecorView(), "小红"));
	}

	@Test
	public void failedAutomaticLogInOpensTheLogInScreen() throws Exception {
		StandIn.signIn("13900000103", "pw");
		MyApp.getmInstance().setUid(null);
		MyApp.getmInstance().setOpenApp();
		MyApp.getmInstance().remeberMe("13900000103", "changed");

		screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
		assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());

		// the main screen, reopened without a session, logs in again the same way
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		screens.add(main);
		assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing()); // the spinner is gone
		}
	}
}
