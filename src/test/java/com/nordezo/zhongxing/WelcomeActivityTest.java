/*
 * Follows the start-up flow screen by screen. open from Screens builds a screen, nextScreen
 * returns the intent that the last screen started, and expect checks that intent's class before
 * building the screen it names. Each test first shapes the state kept in MyApp that decides the
 * route: the first-run flag, the current uid and the remembered login.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.nordezo.Screens;
import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.user.LoginActivity;

/** The start: WelcomeActivity goes on to the guide, the log-in screen or, remembered, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends Screens {

	/** The screen the app started next: it must be screen. */
	private <T extends Activity> T expect(Class<T> screen, Intent intent) {
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	@Test
	public void firstRunShowsTheGuideThenTheLogInScreen() throws Exception {
		open(WelcomeActivity.class, null);
		GuideActivity guide = expect(GuideActivity.class, nextScreen());

		((ViewPager) guide.findViewById(R.id.viewpage)).setCurrentItem(4, false);

		// Jumping the guide's pager straight to page 4 leads on to LoginActivity, and the
		// first-run flag is cleared by then.
		LoginActivity login = expect(LoginActivity.class, nextScreen());
		assertTrue(login.findViewById(R.id.btn_login).isShown());
		assertFalse(MyApp.getmInstance().isFirst());
	}

	@Test
	public void leavingTheSplashScreenEarlyOpensNothing() throws Exception {
		// The screen is destroyed right after setup, with no looper idle in between, and must then
		// leave no started screen.
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
		assertNull(nextScreen());
	}

	@Test
	public void rememberedUserLogsInToTheMainScreenWithMembers() throws Exception {
		StandIn.signIn("13900000101", "pw");
		// The first account gets a name and a signature so that the main screen's member grid has
		// a recognisable cell. The second account is the one remembered below.
		InterFace.setFieldUser("uname", "小红");
		InterFace.setFieldUser("intro", "小红"); // the grid's cells show the signature
		StandIn.signIn("13900000102", "pw2");
		// With the uid cleared and the second account's phone and password remembered,
		// WelcomeActivity must log in by itself.
		MyApp.getmInstance().setUid(null);
		MyApp.getmInstance().setOpenApp();
		MyApp.getmInstance().remeberMe("13900000102", "pw2");

		open(WelcomeActivity.class, null);
		Intent next = nextScreen();
		MainActivity main = expect(MainActivity.class, next);
		assertEquals(1, next.getIntExtra("openType", 0));

		// The main screen must show the first user's signature once its member list has loaded.
		assertTrue(waitFor(() -> shows(main, "小红")));
	}

	@Test
	public void failedAutomaticLogInOpensTheLogInScreen() throws Exception {
		StandIn.signIn("13900000103", "pw");
		MyApp.getmInstance().setUid(null);
		MyApp.getmInstance().setOpenApp();
		// The remembered password differs from the one used to sign in, so the automatic log-in
		// fails.
		MyApp.getmInstance().remeberMe("13900000103", "changed");

		open(WelcomeActivity.class, null);
		assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());

		// the main screen, reopened without a session, logs in again the same way
		open(MainActivity.class, null);
		assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
		// the spinners are gone once the log-in and the member list are answered
		assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.noneMatch(android.app.Dialog::isShowing)));
	}
}
