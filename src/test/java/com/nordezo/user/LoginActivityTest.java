/*
 * Drives LoginActivity through its real layout: it types a user and password, taps the login
 * button and waits for the result. The StandIn server first registers the account, so the success
 * test can check that the screen opens MainActivity, finishes itself and stores the user id and
 * password in MyApp. The failure tests check for the server's error toast, or the local
 * empty-field toasts, with no next screen. Each test clears MyApp's uid before logging in so that
 * a uid left by an earlier test cannot satisfy the assertions.
 */
package com.nordezo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.zhongxing.MainActivity;
import com.nordezo.zhongxing.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Returns the activity after either it finishes, a toast appears, or about three seconds pass,
	 * whichever comes first.
	 */
	private static LoginActivity logIn(String user, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Up to 300 rounds of 10 ms, leaving the loop early on finishing or on any toast, because
		// the login answer arrives from another thread and is handled on the main looper. Since
		// the latest toast is global, a second call in the same test exits the loop at once; that
		// only works where the check being tested toasts synchronously on the click.
		for (int i = 0; i < 300 && !login.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return login;
	}

	@Test
	public void accountLogsInToTheMainScreenAndIsRemembered() throws Exception {
		StandIn.signIn("13900000301", "secret");
		// Without this, a uid kept from an earlier login would make the final assertions pass even
		// if this login stored nothing.
		MyApp.getmInstance().setUid(null);

		LoginActivity login = logIn("13900000301", "secret");

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("13900000301", MyApp.getmInstance().getUserid());
		// The password is read back from MyApp's remembered-login record, which shows a successful
		// login saves the credentials.
		assertEquals("secret", MyApp.getmInstance().getRemeber().getPwd());
	}

	@Test
	public void wrongPasswordStaysWithTheServersMessage() throws Exception {
		StandIn.signIn("13900000302", "secret");
		MyApp.getmInstance().setUid(null);

		LoginActivity login = logIn("13900000302", "wrong");

		// The toast shows the server's own error text, not a local resource string.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login must not set a uid; it is still the null set before the attempt.
		assertNull(MyApp.getmInstance().getUid());
	}

	@Test
	public void emptyUserOrPasswordIsRefusedBeforeAnyCall() throws Exception {
		// An empty password is rejected locally with null_pwd, and no activity is started.
		LoginActivity login = logIn("13900000303", "");

		assertEquals(login.getString(R.string.null_pwd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// This second check is synchronous on the click, so the toast left by the first call does
		// not interfere with it.
		login = logIn("", "secret");
		assertEquals(login.getString(R.string.null_user), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
