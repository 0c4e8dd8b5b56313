/*
 * Tests the gold balance and the VIP grade from end to end. A buy or upgrade screen starts MainPay
 * for a result; the test runs MainPay on one pay route, passes any sub-screen's answer back to it,
 * then passes MainPay's own result back to the caller. PayStandIn.setPaid decides whether a
 * payment succeeds, and the @After method sets it back to unpaid so one test's setting never
 * carries into the next. Results are checked both on the screens and on the server through
 * InterFace and ParasJson, after the main looper is polled until the expected state appears.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.nordezo.StandIn;
import com.nordezo.config.MyApp;
import com.nordezo.fragment.AccountFragment;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.AccountActivity;
import com.nordezo.user.GradeActivity;
import com.talletia.pay.MainPay;
import com.talletia.pay.PayStandIn;

/** Gold and VIP: the account screens, buying gold and the VIP upgrade through the pay screen (stand-ins unpaid unless a test says paid). */
@RunWith(RobolectricTestRunner.class)
public class GoldAndVipTest {

	@After
	public void unpaid() {
		PayStandIn.setPaid(false);
	}

	/**
	 * Polls for up to 300 rounds of 10 ms, about three seconds, and stops early once done holds.
	 * It never fails on a timeout, so the assertion after each call is what reports a slow screen.
	 * The final idle runs any callbacks posted during the round that made done true.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the signed-in user's gold from the server rather than from any screen, as a string
	 * such as "0" or "330".
	 */
	private static String balance() {
		return ParasJson.ParaAccount(InterFace.userAccount()).getMoney();
	}

	/**
	 * The adapter can still be null while the list is loading, so it is checked before getCount is
	 * called. The wait ends once at least rows items are present.
	 */
	private static ListView loadedList(Activity screen, int id, int rows) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(id);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return list;
	}

	/** Taps a package on the buy screen and opens the pay screen it starts. */
	private static IntentForResult pick(BuyGoldActivity gold, int row) throws InterruptedException {
		// Three rows are awaited so that every row a test taps, row 0 or row 1, exists as a child
		// view.
		ListView list = loadedList(gold, R.id.my_listView, 3);
		list.performItemClick(list.getChildAt(row), row, row);
		// The buy screen must start MainPay for a result; otherwise started is null and the test
		// stops here.
		IntentForResult started = shadowOf(gold).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(MainPay.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/**
	 * Takes a pay route; a screen the route starts (Tenpay, UnionPay) runs and answers; then the pay
	 * screen's own way out, its back button, if it is still there (the recharge-card route shows a web page).
	 */
	private static MainPay pay(IntentForResult started, int route) throws Exception {
		// MainPay is built from the exact intent the caller started, so it gets whatever extras
		// the caller put on it.
		MainPay pay = Robolectric.buildActivity(MainPay.class, started.intent).setup().get();
		pay.findViewById(route).performClick();
		// A fixed 30 rounds, about 0.3 s, gives the route time to start a sub-screen. There is no
		// condition to wait on because some routes start nothing.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// If the route started a screen for a result, that screen is built from its intent and set
		// up. Whatever result code and data it has set by then are fed back to MainPay.
		IntentForResult sub = shadowOf(pay).getNextStartedActivityForResult();
		if (sub != null) {
			Class<? extends Activity> cls = Class.forName(sub.intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(cls, sub.intent).setup().get();
			shadowOf(pay).receiveResult(sub.intent, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
		}
		// The recharge-card route replaces MainPay's content with a web page, so button_back may
		// be absent. A MainPay that has already finished gets no back press.
		View back = pay.findViewById(R.id.button_back);
		if (!pay.isFinishing() && back != null)
			back.performClick();
		return pay;
	}

	/** Hands the pay screen's result back to the screen that started it. */
	private static void answer(Activity caller, IntentForResult started, MainPay pay) {
		// The caller's onActivityResult receives MainPay's result code and data as they stand at
		// this moment, finished or not.
		shadowOf(caller).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
	}

	/** Hands the pay screen's result to the buy screen: it shows its failure, and the balance stays 0. */
	private static void failsWithNoGold(BuyGoldActivity gold, IntentForResult started, MainPay pay) throws Exception {
		// The toast log is cleared first so that the wait below sees only a toast from this
		// answer, not one left by an earlier route in the same test.
		ShadowToast.reset();
		answer(gold, started, pay);
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", balance());
	}

	@Test
	public void accountShowsBalanceChargeAndSpendingRecordsAndOpensBuyGold() throws Exception {
		// The first account becomes the gift receiver. Signing in a second account makes that
		// second one the current user for everything below.
		String friend = StandIn.signIn("13900000901", "pw");
		StandIn.signIn("13900000902", "pw");
		PayStandIn.setPaid(true);
		BuyGoldActivity gold = Robolectric.buildActivity(BuyGoldActivity.class).setup().get();
		IntentForResult started = pick(gold, 0);
		// Buying row 0 while paid brings the balance to 100. The gift then spends 10, so 100 minus
		// 10 leaves the 90 that the account screen shows.
		answer(gold, started, pay(started, R.id.imageView_caifutong));
		idleUntil(() -> "100".equals(balance()));
		PayStandIn.setPaid(false);
		InterFace.sendGift(friend, "", "", "1");

		ActivityController<AccountActivity> shown = Robolectric.buildActivity(AccountActivity.class).setup();
		AccountActivity account = shown.get();
		ListView list = loadedList(account, R.id.lv, 1);
		// The charge tab's first row is the 10.00 payment that bought the 100 gold.
		assertEquals("我的金币：90金币", text(account, R.id.tv_account));
		assertEquals("10.00", text(list.getChildAt(0), R.id.tv_price));

		// rbtn2 switches the list to spending. The wait checks both the row count and the value
		// "10", so it cannot pass on the charge row still shown from the first tab.
		account.findViewById(R.id.rbtn2).performClick();
		idleUntil(() -> list.getChildCount() == 1 && "10".equals(text(list.getChildAt(0), R.id.tv_price)));
		assertEquals("消费金币", text(account, R.id.str_price));
		assertEquals("10", text(list.getChildAt(0), R.id.tv_price));

		account.findViewById(R.id.btn_recharge).performClick();
		assertEquals(BuyGoldActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// back from it, the reloaded account fills the spending tab that is still checked
		InterFace.sendGift(friend, "", "", "1");
		// Pausing and then resuming plays the part of coming back from BuyGoldActivity. The second
		// gift, sent in the meantime, must appear as a second spending row of 10.
		shown.pause().resume();
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals(2, list.getChildCount());
		assertEquals("10", text(list.getChildAt(1), R.id.tv_price));
	}

	/** The menu's account page: a tab tapped before the account has arrived is no crash; then the balance shows. */
	@Test
	public void accountMenuPageShowsBalanceEvenWhenATabIsTappedEarly() throws Exception {
		StandIn.signIn("13900000903", "pw");
		// A bare FragmentActivity hosts AccountFragment outside its usual menu, with MENU_POSITION
		// set in its arguments as the fragment reads them.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AccountFragment fragment = new AccountFragment();
		Bundle args = new Bundle();
		args.putInt(AccountFragment.MENU_POSITION, 13);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// executePendingTransactions above makes getView non-null right away. The tab is therefore
		// tapped before any looper idle could have handled the account answer; afterwards the
		// balance of 0 must still appear.
		fragment.getView().findViewById(R.id.rbtn2).performClick();
		idleUntil(() -> text(fragment.getView(), R.id.tv_account).length() > 0);
		assertEquals("我的金币：0金币", text(fragment.getView(), R.id.tv_account));
	}

	@Test
	public void buyGoldUnpaidFailsThenPaidAddsThePackagesGold() throws Exception {
		StandIn.signIn("13900000904", "pw");
		BuyGoldActivity gold = Robolectric.buildActivity(BuyGoldActivity.class).setup().get();
		// Row 1 is the package of 330 gold for 30.00, and every route below uses it.
		ListView list = loadedList(gold, R.id.my_listView, 3);
		assertEquals("330金币", text(list.getChildAt(1), R.id.tv_gold));
		assertEquals("价格：￥30.00", text(list.getChildAt(1), R.id.tv_price));

		// Both routes, while unpaid, must end in the failure toast with the balance still 0. Only
		// the caifutong route is also checked for the amount and subject shown on MainPay.
		for (int route : new int[] { R.id.imageView_caifutong, R.id.imageView_zhifubao }) {
			IntentForResult started = pick(gold, 1);
			MainPay pay = pay(started, route);
			if (route == R.id.imageView_caifutong) {
				assertEquals("30.00元", text(pay, R.id.textView3));
				assertEquals("购买330金币", text(pay, R.id.textView4));
			}
			failsWithNoGold(gold, started, pay);
		}

		// Once paid, the same row adds exactly that package's 330 gold to a zero balance.
		PayStandIn.setPaid(true);
		IntentForResult started = pick(gold, 1);
		answer(gold, started, pay(started, R.id.imageView_caifutong));
		idleUntil(() -> "330".equals(balance()));
		assertEquals("330", balance());
	}

	/** UnionPay: the pay server's TN opens the UnionPay plug-in (no error dialog), which answers unpaid. */
	@Test
	public void buyGoldByUnionPayUnpaidFailsWithNoGold() throws Exception {
		StandIn.signIn("13900000906", "pw");
		BuyGoldActivity gold = Robolectric.buildActivity(BuyGoldActivity.class).setup().get();
		IntentForResult started = pick(gold, 1);
		MainPay pay = pay(started, R.id.imageView_yinnian);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		failsWithNoGold(gold, started, pay);
	}

	/** Recharge card: the pay server's page leads only to its cancel address, which ends unpaid. */
	@Test
	public void buyGoldByRechargeCardCancelFailsWithNoGold() throws Exception {
		StandIn.signIn("13900000907", "pw");
		BuyGoldActivity gold = Robolectric.buildActivity(BuyGoldActivity.class).setup().get();
		IntentForResult started = pick(gold, 1);
		MainPay pay = pay(started, R.id.imageView_chongzhika);
		// The recharge-card route sets a WebView as MainPay's whole content. The page address is
		// read from it, the page is fetched directly, and its first href is followed.
		WebView web = (WebView) shadowOf(pay).getContentView();
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		assertTrue(html, link.find());
		// The link is resolved against the page's address and handed to the WebViewClient as if it
		// had been tapped. That address finishes MainPay, whose result the buy screen then reports
		// as a failure.
		web.getWebViewClient().shouldOverrideUrlLoading(web, new URL(page, link.group(1)).toString());
		assertTrue(pay.isFinishing());
		failsWithNoGold(gold, started, pay);
	}

	@Test
	public void vipUpgradeUnpaidStaysMemberThenPaidMakesVip() throws Exception {
		String uid = StandIn.signIn("13900000905", "pw");
		GradeActivity grade = Robolectric.buildActivity(GradeActivity.class).setup().get();
		ListView list = loadedList(grade, R.id.lv_content, 3);
		// Selecting row 1 decides which upgrade is bought. MainPay then shows its price of 80.00
		// and its subject text.
		list.performItemClick(list.getChildAt(1), 1, 1);

		grade.findViewById(R.id.btn_upgrade).performClick();
		IntentForResult started = shadowOf(grade).getNextStartedActivityForResult();
		MainPay pay = pay(started, R.id.imageView_caifutong);
		assertEquals("80.00元", text(pay, R.id.textView3));
		assertEquals("购买3会员服务", text(pay, R.id.textView4));
		answer(grade, started, pay);
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
		// Unpaid, both the local isGrade flag and the server's profile grade stay at false and
		// "0". Paid, they become true and "1".
		assertFalse(MyApp.getmInstance().isGrade());
		assertEquals("0", ParasJson.ParasProfile(InterFace.getProFile(uid)).grade);

		PayStandIn.setPaid(true);
		grade.findViewById(R.id.btn_upgrade).performClick();
		// The second tap starts a new MainPay request, so started is read again instead of reusing
		// the first one.
		started = shadowOf(grade).getNextStartedActivityForResult();
		answer(grade, started, pay(started, R.id.imageView_caifutong));
		idleUntil(() -> MyApp.getmInstance().isGrade());
		assertTrue(MyApp.getmInstance().isGrade());
		assertEquals("1", ParasJson.ParasProfile(InterFace.getProFile(uid)).grade);
	}

	@Test
	public void payWayScreenListsTheWays() throws Exception {
		// Waits for two rows, then requires exactly two, with the two labels in this order.
		PayWayActivity ways = Robolectric.buildActivity(PayWayActivity.class).setup().get();
		ListView list = loadedList(ways, R.id.my_listView, 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("支付宝", text(list.getChildAt(0), R.id.tv_bottom));
		assertEquals("微信支付", text(list.getChildAt(1), R.id.tv_bottom));
	}
}
