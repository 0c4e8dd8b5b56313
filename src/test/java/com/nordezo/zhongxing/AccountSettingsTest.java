/*
 * Runs the account screens end to end from the settings menu and the personal centre. Fragments
 * are hosted in a bare FragmentActivity, and each started activity is followed through its intent.
 * Some results arrive asynchronously, so waitUntil polls by running the main looper and sleeping
 * until a toast, a dialog text or a started activity appears. Accounts are signed in through
 * StandIn.signIn, and MyApp holds the session, the remembered login and the saved accounts that
 * the tests inspect.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nordezo.StandIn;
import com.nordezo.bean.UserBean;
import com.nordezo.config.MyApp;
import com.nordezo.fragment.PerSonCenterFragment;
import com.nordezo.fragment.SettingFragment;
import com.nordezo.inter.InterFace;
import com.nordezo.user.LoginActivity;

/** Log out, saved accounts, password, notices, feedback and the update check, from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	/**
	 * Polls at most 500 times at ten-millisecond steps, about five seconds in all. On timeout it
	 * returns quietly, so the following assert reports the failure. The final idle runs any work
	 * posted just as the condition became true.
	 */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps that intent in
		// next[0] instead of fetching it a second time.
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog is showing, so a polling caller simply keeps waiting. A
		// showing dialog without a tv_info view makes this throw.
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_info)).getText().toString() : null;
	}

	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// executePendingTransactions makes the fragment's view exist before the caller reads
		// getView.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** Taps a row of the settings menu and opens the screen it starts. */
	private static <T extends Activity> T fromSettings(int row, Class<T> screen) throws InterruptedException {
		SettingFragment settings = new SettingFragment();
		FragmentActivity host = host(settings);
		ListView list = (ListView) settings.getView().findViewById(R.id.lv_content);
		// No view is passed, and the row index is also used as the id.
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The new screen is built from the exact intent the menu started, so its extras reach it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void logOutEndsTheSessionAndOpensTheLogInScreen() throws Exception {
		StandIn.signIn("13900000601", "pw");
		// Remembering the login as well lets the test check that logging out clears it.
		MyApp.getmInstance().remeberMe("13900000601", "pw");
		PerSonCenterFragment center = new PerSonCenterFragment();
		FragmentActivity host = host(center);

		center.getView().findViewById(R.id.btn_exit).performClick();

		assertEquals(LoginActivity.class.getName(), next(host).getComponent().getClassName());
		assertNull(MyApp.getmInstance().getUid());
		assertNull(MyApp.getmInstance().getRemeber());
	}

	@Test
	public void addSwitchToAndRemoveSavedAccounts() throws Exception {
		StandIn.signIn("13900000602", "b");
		// The return value of this second sign-in is what getUid must equal after switching back
		// to this account.
		String first = StandIn.signIn("13900000603", "a");
		UserSettingActivity accounts = fromSettings(2, UserSettingActivity.class);

		// add another account: logs it in, saves it and opens the main screen
		accounts.findViewById(R.id.tv_add).performClick();
		UserEditActivity add = Robolectric.buildActivity(UserEditActivity.class,
				shadowOf(accounts).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.btn_modify).performClick();
		// With both fields empty, the add screen refuses with the null_user toast.
		assertEquals(add.getString(R.string.null_user), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_old_pwd, "13900000602");
		type(add, R.id.et_new_pwd, "b");
		add.findViewById(R.id.btn_modify).performClick();
		assertEquals(MainActivity.class.getName(), next(add).getComponent().getClassName());
		assertEquals("13900000602", MyApp.getmInstance().getUserid());
		assertEquals(1, MyApp.getmInstance().getUser_2().size());

		// switch to a saved account
		Set<UserBean> saved = new HashSet<UserBean>(MyApp.getmInstance().getUser_2());
		UserBean other = new UserBean();
		other.setUsername("13900000603");
		other.setPassword("a");
		saved.add(other);
		MyApp.getmInstance().remberUser(saved);
		accounts = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		ListView list = (ListView) accounts.findViewById(R.id.lv_content);
		int at = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content)).getText()
				.toString().equals("13900000603") ? 0 : 1;
		list.performItemClick(null, at, at);
		assertEquals(MainActivity.class.getName(), next(accounts).getComponent().getClassName());
		assertEquals(first, MyApp.getmInstance().getUid());
		assertEquals("13900000603", MyApp.getmInstance().getRemeber().getUsername());

		// remove the other saved account
		list.getAdapter().getView(1 - at, null, list).findViewById(R.id.ll_close).performClick();
		// Footer views are subtracted so that only account rows are counted.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("13900000603", MyApp.getmInstance().getUser_2().iterator().next().getUsername());
	}

	@Test
	public void addingAnAccountWhenTheOldSessionHasEndedSaysSo() throws Exception {
		StandIn.signIn("13900000607", "b");
		StandIn.signIn("13900000608", "a");
		InterFace.CheckOut(); // the session ends elsewhere
		UserEditActivity add = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		type(add, R.id.et_old_pwd, "13900000607");
		type(add, R.id.et_new_pwd, "b");
		add.findViewById(R.id.btn_modify).performClick();
		waitUntil(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		// The loading dialog must be gone once the toast appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changePasswordChecksTheOldOneThenLogsInAgain() throws Exception {
		StandIn.signIn("13900000604", "old");
		ModifyPwdActivity modify = fromSettings(1, ModifyPwdActivity.class);
		modify.findViewById(R.id.btn_modify).performClick();
		// With no old password entered, the screen asks for it.
		assertEquals(modify.getString(R.string.str_modify_pwd_old), ShadowToast.getTextOfLatestToast());

		type(modify, R.id.et_old_pwd, "bad");
		type(modify, R.id.et_new_pwd, "new");
		type(modify, R.id.et_new_pwd_again, "new");
		modify.findViewById(R.id.btn_modify).performClick();
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

		type(modify, R.id.et_old_pwd, "old");
		modify.findViewById(R.id.btn_modify).performClick();
		// the loading dialog shows first; wait for the answer's dialog
		waitUntil(() -> modify.getString(R.string.str_modify_success).equals(dialogText()));
		assertEquals(modify.getString(R.string.str_modify_success), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(LoginActivity.class.getName(), next(modify).getComponent().getClassName());
		// Logging in with the new password confirms that the change took effect on the account.
		assertEquals(1, InterFace.doLogin("13900000604", "new", "1").status);
	}

	@Test
	public void noticeSettingsAreKeptWhenTheScreenOpensAgain() throws Exception {
		WarnSettingActivity warn = fromSettings(0, WarnSettingActivity.class);
		// img_1 and img_4 are toggled once and are expected to read back as off. img_2 and img_3
		// stay on.
		warn.findViewById(R.id.img_1).performClick();
		warn.findViewById(R.id.img_4).performClick();
		// The first screen is finished before a second one is built, which shows the choices were
		// stored rather than held by that first instance.
		warn.finish();

		WarnSettingActivity again = Robolectric.buildActivity(WarnSettingActivity.class).setup().get();
		int[] shown = new int[4];
		int[] ids = { R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4 };
		for (int i = 0; i < 4; i++) {
			shown[i] = shadowOf(((ImageView) again.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
		}
		assertEquals(R.drawable.off, shown[0]);
		assertEquals(R.drawable.on, shown[1]);
		assertEquals(R.drawable.on, shown[2]);
		assertEquals(R.drawable.off, shown[3]);
		assertFalse(MyApp.getmInstance().getMsgNotifa());
	}

	@Test
	public void feedbackRefusesEmptyTextThenIsSent() throws Exception {
		StandIn.signIn("13900000605", "pw");
		FeedBackActivity feedback = fromSettings(4, FeedBackActivity.class);
		// A text of only spaces counts as empty, so the content toast appears.
		type(feedback, R.id.et_feedback, "   ");
		feedback.findViewById(R.id.btn_commit).performClick();
		assertEquals(feedback.getString(R.string.str_feedBack_content), ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.et_feedback, "希望多些活动");
		feedback.findViewById(R.id.btn_commit).performClick();
		waitUntil(() -> feedback.getString(R.string.str_feedBack_success).equals(dialogText()));
		assertEquals(feedback.getString(R.string.str_feedBack_success), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		// Confirming the success dialog finishes the feedback screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackAnsweredAfterLeavingShowsNothing() throws Exception {
		StandIn.signIn("13900000609", "pw");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback, R.id.et_feedback, "再见");
		feedback.findViewById(R.id.btn_commit).performClick();
		feedback.finish();
		// The feedback screen is finished right after submitting, so the wait is expected to run
		// its full time. After that, no shown dialog may belong to the finished activity.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> ((ContextWrapper) d.getContext()).getBaseContext() == feedback));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> ((ContextWrapper) d.getContext()).getBaseContext() == feedback));
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersTheNewVersion() throws Exception {
		StandIn.signIn("13900000606", "pw");
		SettingFragment settings = new SettingFragment();
		FragmentActivity host = host(settings);
		ListView list = (ListView) settings.getView().findViewById(R.id.lv_content);
		list.performItemClick(null, 5, 5);
		String upToDate = host.getString(R.string.version_is_new);
		waitUntil(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(upToDate, ShadowToast.getTextOfLatestToast());

		PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(host.getPackageName());
		// Setting the installed versionCode to 0 makes any published version newer, so the check
		// offers the update.
		app.versionCode = 0;
		list.performItemClick(null, 5, 5);
		waitUntil(() -> host.getString(R.string.version_un_new).equals(dialogText()));
		assertEquals(host.getString(R.string.version_un_new), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Tapping OK opens a browser on a link ending in app.apk.
		assertTrue(browser.getDataString().endsWith("app.apk"));
	}
}
