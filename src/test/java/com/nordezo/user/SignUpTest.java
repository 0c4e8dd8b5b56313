/*
 * Walks the account flows against the StandIn server: sign-up by phone or e-mail through
 * RegisterActivity and SetPassWordActivity, the required items of BasicDataActivity, greeting a
 * recommended member in RegisterPushActivity, and password recovery in FindpwdActivity.
 * StandInServer records the verification code it sends, so a test can type the correct code or a
 * wrong one. Server answers come in from other threads, so each step that waits on one uses
 * waitUntil on a visible result such as a toast, a dialog's text or a started activity. Each flow
 * ends by logging in through InterFace.doLogin, where status 1 means the login worked and 0 means
 * it failed.
 */
package com.nordezo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nordezo.StandIn;
import com.nordezo.bean.UserDataBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.standin.StandInServer;
import com.nordezo.zhongxing.MainActivity;
import com.nordezo.zhongxing.R;

/** Sign-up (phone, e-mail), the basic profile, greeting recommended members, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/**
	 * Up to 500 rounds of 10 ms (about five seconds), stopping once the condition holds. The final
	 * idle then runs work that was posted in the same round in which the condition became true.
	 */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares the latest toast with a string resource, so a null or older toast simply counts as
	 * false.
	 */
	private static boolean toasted(Activity a, int text) {
		return a.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	private static Intent next(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled; getNextStartedActivity
		// takes it out of the queue, so it has to be kept on the first non-null read.
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog exists or the latest one is hidden, so a dismissed error
		// dialog is not read again.
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_info)).getText().toString() : null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** RegisterActivity: account, then the code the stand-in sent; returns the screen it opens. */
	private static Intent registerStep(RegisterActivity reg, String account, StandInServer server) throws Exception {
		// The same field takes the account first and the code afterwards; btn_next moves through
		// the steps.
		type(reg, R.id.et_username, account);
		click(reg, R.id.btn_next);
		// find_for_code confirms that the code was sent, after which the field expects the code.
		waitUntil(() -> toasted(reg, R.string.find_for_code));
		assertTrue(toasted(reg, R.string.find_for_code));

		// An empty code is refused with edit_code before any server call.
		type(reg, R.id.et_username, "");
		click(reg, R.id.btn_next);
		assertTrue(toasted(reg, R.string.edit_code));

		// sentCode returns the code the server recorded for this account.
		type(reg, R.id.et_username, server.sentCode(account));
		click(reg, R.id.btn_next);
		// No waiting is needed here; the shadow holds the started intent as soon as the click
		// returns.
		return shadowOf(reg).getNextStartedActivity();
	}

	@Test
	public void registerByPhoneSetsThePasswordTwiceThenOpensTheBasicProfile() throws Exception {
		StandInServer server = StandIn.start();
		StandIn.signIn("13900000501", "pw");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();

		// Seven digits fail the phone-format check locally.
		type(reg, R.id.et_username, "1390000");
		click(reg, R.id.btn_next);
		assertTrue(toasted(reg, R.string.str_for_phone_right));
		type(reg, R.id.et_username, "13900000501");
		click(reg, R.id.btn_next);
		waitUntil(() -> "该账号已注册".equals(dialogText()));
		assertEquals("该账号已注册", dialogText());
		ShadowDialog.getLatestDialog().dismiss();

		Intent setPwd = registerStep(reg, "13900000502", server);
		assertEquals(SetPassWordActivity.class.getName(), setPwd.getComponent().getClassName());
		SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class, setPwd).setup().get();
		// With both fields empty the first refusal is pwd_dif.
		click(set, R.id.btn_next);
		assertTrue(toasted(set, R.string.pwd_dif));
		type(set, R.id.et_username, "abc123");
		type(set, R.id.et_password, "abc124");
		click(set, R.id.btn_next);
		// A mismatch is shown with this literal toast text instead of a resource.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.et_password, "abc123");
		click(set, R.id.btn_next);

		// next waits because SetPassWordActivity calls the server before it opens
		// BasicDataActivity.
		assertEquals(BasicDataActivity.class.getName(), next(set).getComponent().getClassName());
		assertTrue(toasted(set, R.string.register_success));
		// The new account logs in with the password that was set.
		assertEquals(1, InterFace.doLogin("13900000502", "abc123", "1").status);
	}

	@Test
	public void registerByEmail() throws Exception {
		StandInServer server = StandIn.start();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// radio_btn02 switches the account field to e-mail input.
		click(reg, R.id.radio_btn02);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) reg.findViewById(R.id.et_username)).getInputType());

		Intent setPwd = registerStep(reg, "li@example.cn", server);
		// usertype 2 marks an e-mail account for SetPassWordActivity.
		assertEquals(2, setPwd.getIntExtra("usertype", 0));
		SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class, setPwd).setup().get();
		type(set, R.id.et_username, "mail1");
		type(set, R.id.et_password, "mail1");
		click(set, R.id.btn_next);

		assertEquals(BasicDataActivity.class.getName(), next(set).getComponent().getClassName());
		assertEquals(1, InterFace.doLogin("li@example.cn", "mail1", "1").status);
	}

	@Test
	public void basicProfileRefusesMissingItemsThenSavesAndGoesToTheRecommendations() throws Exception {
		// uid is the account whose saved profile the test reads at the end.
		String uid = StandIn.signIn("13900000503", "pw");
		BasicDataActivity data = Robolectric.buildActivity(BasicDataActivity.class).setup().get();
		// Each btn_sure press reports only the first missing item, in the order icon, nickname,
		// sex, city, then the item checked by str_Medium.
		click(data, R.id.btn_sure);
		assertTrue(toasted(data, R.string.str_icon));

		// avatar from the gallery
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Baseline Looper threads before the avatar upload.
		long loopers = PersonBgActivityTest.loopers();
		click(data, R.id.img_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
		shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		// Runs the result handling, which shows the loading dialog captured next.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Done when the loading dialog is gone and no upload thread is still looping.
		waitUntil(() -> !loading.isShowing() && PersonBgActivityTest.loopers() == loopers);
		assertEquals(loopers, PersonBgActivityTest.loopers());
		// The avatar reached the server profile.
		assertFalse(android.text.TextUtils.isEmpty(ParasJson.ParasProfile(InterFace.getProFile(uid)).avatar_big));
		click(data, R.id.btn_sure);
		assertTrue(toasted(data, R.string.str_uname));

		// nickname: an empty entry is refused in the dialog
		click(data, R.id.rl1);
		Dialog edit = ShadowDialog.getLatestDialog();
		// An empty nickname is refused in the dialog's hint, which begins with str_input.
		edit.findViewById(R.id.tv_ok).performClick();
		assertTrue(((TextView) edit.findViewById(R.id.tv_hint)).getText().toString()
				.startsWith(data.getString(R.string.str_input)));
		((EditText) edit.findViewById(R.id.et_num)).setText("小明");
		edit.findViewById(R.id.tv_ok).performClick();
		click(data, R.id.btn_sure);
		assertTrue(toasted(data, R.string.str_sex));

		pick(data, R.id.rl3); // 男, the first option
		click(data, R.id.rl4);
		// Confirms the date dialog with its preselected date.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_ok).performClick();
		click(data, R.id.btn_sure);
		assertTrue(toasted(data, R.string.str_city));
		click(data, R.id.rl6);
		shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("info", "北京 北京市 东城区").putExtra("area_id", "110101"));
		click(data, R.id.btn_sure);
		assertTrue(toasted(data, R.string.str_Medium));
		pick(data, R.id.rl7);
		// Drains the intents still queued, so that next(data) returns only what btn_sure starts.
		while (shadowOf(data).getNextStartedActivity() != null) {
			// the gallery and the address picker, already answered
		}
		click(data, R.id.btn_sure);

		assertEquals(RegisterPushActivity.class.getName(), next(data).getComponent().getClassName());
		com.nordezo.bean.DataBean saved = ParasJson.ParasProfile(InterFace.getProFile(uid));
		assertEquals("小明", saved.uname);
		assertEquals("男", saved.sex);
		assertTrue(saved.location.contains("东城区"));
	}

	/** Taps a choice row, waits for the stand-in's options and takes the first one. */
	private static void pick(Activity a, int row) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		click(a, row);
		// Waits for a different dialog that is showing, because the options come from the server
		// and the dialog appears only after they arrive.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void greetingARecommendedMemberReachesThemAndOpensTheMainScreen() throws Exception {
		String member = StandIn.signIn("13900000504", "pw");
		// The later signIn makes 13900000505 the current user, so the greeting is sent from me.
		String me = StandIn.signIn("13900000505", "pw");
		MyApp.getmInstance().setUname("新人");
		RegisterPushActivity push = Robolectric.buildActivity(RegisterPushActivity.class).setup().get();
		GridView grid = (GridView) push.findViewById(R.id.gridview);
		// The adapter is set only once the recommendations have loaded.
		waitUntil(() -> grid.getAdapter() != null);
		int at = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Finds the row holding member's uid; at stays -1 if the member is not recommended.
			if (member.equals(((UserDataBean) grid.getAdapter().getItem(i)).getUserInfo().getUid())) {
				at = i;
			}
		}
		assertTrue(at >= 0);
		grid.performItemClick(null, at, at);

		assertEquals(MainActivity.class.getName(), next(push).getComponent().getClassName());
		// Signs in as the member, so that their chat list can be read.
		StandIn.signIn("13900000504", "pw");
		// The member's chat list has an entry whose fid is the greeter's uid.
		assertTrue(InterFace.getLastChatList(10, 1).data.contains("\"fid\":\"" + me + "\""));
	}

	@Test
	public void forgottenPasswordByPhoneTakesTheCodeThenTheNewPassword() throws Exception {
		StandInServer server = StandIn.start();
		StandIn.signIn("13900000506", "old");
		FindpwdActivity find = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
		click(find, R.id.btn_next);
		// An empty phone is refused with edit_phone before any call.
		assertTrue(toasted(find, R.string.edit_phone));
		type(find, R.id.et_username, "13900000506");
		click(find, R.id.btn_next);
		waitUntil(() -> toasted(find, R.string.find_for_code));
		type(find, R.id.et_username, server.sentCode("13900000506"));
		click(find, R.id.btn_next);

		// The intent from the code step opens SetPassWordActivity in recovery mode, which leads to
		// LoginActivity.
		SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		type(set, R.id.et_username, "new1");
		type(set, R.id.et_password, "new1");
		click(set, R.id.btn_next);

		assertEquals(LoginActivity.class.getName(), next(set).getComponent().getClassName());
		assertTrue(toasted(set, R.string.find_for_success));
		assertEquals(1, InterFace.doLogin("13900000506", "new1", "1").status);
		// The old password no longer works.
		assertEquals(0, InterFace.doLogin("13900000506", "old", "1").status);
	}

	/** The code is checked by the server when the password is set: a wrong one makes no account and changes no password. */
	@Test
	public void aWrongCodeIsRefusedWhenThePasswordIsSet() throws Exception {
		StandIn.signIn("13900000508", "old");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		FindpwdActivity find = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
		for (Activity a : new Activity[] { reg, find }) {
			// Clears the toast left by the previous screen, so that toasted waits for this
			// screen's own confirmation.
			ShadowToast.reset();
			// 13900000507 is not registered, so it exercises sign-up; 13900000508 exists and
			// exercises recovery.
			type(a, R.id.et_username, a == reg ? "13900000507" : "13900000508");
			click(a, R.id.btn_next);
			waitUntil(() -> toasted(a, R.string.find_for_code));
			// Both screens accept any code locally; only the password step sends it to the server.
			type(a, R.id.et_username, "1234567");
			click(a, R.id.btn_next);
			SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class, next(a)).setup().get();
			type(set, R.id.et_username, "new1");
			type(set, R.id.et_password, "new1");
			click(set, R.id.btn_next);
			waitUntil(() -> "验证码错误".equals(dialogText()));
			assertEquals("验证码错误", dialogText());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// No account was created for the sign-up number.
		assertEquals(0, InterFace.doLogin("13900000507", "new1", "1").status);
		// The recovery number still logs in with its old password.
		assertEquals(1, InterFace.doLogin("13900000508", "old", "1").status);
	}

	@Test
	public void forgottenPasswordByEmailAfterAMistypedAddress() throws Exception {
		StandIn.signIn("wang@example.cn", "pw");
		FindpwdActivity find = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
		click(find, R.id.radio_btn02);
		// radio_btn02 here also switches the field to e-mail input.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) find.findViewById(R.id.et_username)).getInputType());
		type(find, R.id.et_username, "wrong@example.cn");
		click(find, R.id.btn_next);
		// The server refuses an unknown e-mail address with this dialog text.
		waitUntil(() -> "该邮箱未注册".equals(dialogText()));
		assertEquals("该邮箱未注册", dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		// The refused send opened nothing.
		assertNull(shadowOf(find).getNextStartedActivity());

		// a failed send leaves the screen at the account step, so Next sends again
		type(find, R.id.et_username, "wang@example.cn");
		click(find, R.id.btn_next);
		// A registered address opens FindForEmailActivity, with the address passed on to it.
		Intent mail = next(find);
		assertEquals(FindForEmailActivity.class.getName(), mail.getComponent().getClassName());
		FindForEmailActivity sent = Robolectric.buildActivity(FindForEmailActivity.class, mail).setup().get();
		assertTrue(((TextView) sent.findViewById(R.id.tv_email)).getText().toString().contains("wang@example.cn"));
	}
}
