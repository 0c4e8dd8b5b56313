/*
 * Launches MainPay under Robolectric with the order extras built in launch, presses the back
 * button or one pay route, and checks whether MainPay finishes and with which result code. When a
 * route starts a screen for a result, answerStarted builds that screen and hands its result back.
 * PayStandIn's paid flag is static, so unpaid() clears it after every test, and a test that wants
 * a paid answer sets it before the pay screen is created.
 */
package com.talletia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.nordezo.StandIn;
import com.nordezo.zhongxing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** MainPay, started with the extras BuyGoldActivity sends; the pay services are stand-ins that answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MainPayTest {

	@After
	public void unpaid() {
		// Without this reset, a paid flag set by one test would leak into the tests that run after
		// it.
		PayStandIn.setPaid(false);
	}

	private static MainPay launch() {
		StandIn.start();
		Bundle b = new Bundle();
		b.putString("exChange_id", "2");
		b.putString("amount", "30.00");
		b.putString("chargePoint", "01");
		b.putString("serialNum", "010-111111");
		b.putString("describe", "购买300金币");
		b.putString("order_details", "购买金币");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPay.class).putExtras(b);
		return Robolectric.buildActivity(MainPay.class, intent).setup().get();
	}

	/**
	 * Runs thirty rounds of queued main-looper tasks with 10 ms sleeps between them, about 300 ms
	 * in all, so work on other threads can post back to the main thread and be run.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void click(MainPay pay, int id) throws InterruptedException {
		pay.findViewById(id).performClick();
		idle();
	}

	/** Runs the screen the route started and hands its answer back to MainPay, as the system would. */
	private static void answerStarted(MainPay pay) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		assertNotNull(started);
		Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs onCreate, where the started screen sets its result and finishes, so the
		// result can be read at once.
		ShadowActivity sub = shadowOf(Robolectric.buildActivity(cls, started.intent).setup().get());
		// receiveResult pairs the intent with the request code MainPay used when it started that
		// screen.
		shadowOf(pay).receiveResult(started.intent, sub.getResultCode(), sub.getResultIntent());
		idle();
	}

	@Test
	public void showsAmountDescriptionAndServicePhone() {
		MainPay pay = launch();
		// The amount "30.00" gains the 元 suffix, and serialNum appears after the service-phone
		// label.
		assertEquals("30.00元", ((TextView) pay.findViewById(R.id.textView3)).getText().toString());
		assertEquals("购买300金币", ((TextView) pay.findViewById(R.id.textView4)).getText().toString());
		assertEquals("24h客服电话:010-111111", ((TextView) pay.findViewById(R.id.TextView02)).getText().toString());
	}

	@Test
	public void backButtonReturnsUnpaid() throws Exception {
		MainPay pay = launch();
		click(pay, R.id.button_back);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}

	@Test
	public void tenpayUnpaidReturnsCanceled() throws Exception {
		MainPay pay = launch();
		click(pay, R.id.imageView_caifutong);
		answerStarted(pay);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}

	@Test
	public void tenpayPaidOnlyWhenTheTestSetsTheStandInPaid() throws Exception {
		PayStandIn.setPaid(true);
		MainPay pay = launch();
		click(pay, R.id.imageView_caifutong);
		answerStarted(pay);
		assertTrue(pay.isFinishing());
		// CaifutongActivity answers 10 when paid, and MainPay is expected to turn that into result
		// code 1.
		assertEquals(1, shadowOf(pay).getResultCode());
	}

	@Test
	public void unionPayFetchesItsOrderOffTheMainThreadThenOpensThePlugIn() throws Exception {
		MainPay pay = launch();
		pay.findViewById(R.id.imageView_yinnian).performClick();
		// The order is fetched on another thread, so right after the click nothing has been
		// started yet.
		assertNull(shadowOf(pay).getNextStartedActivityForResult());
		for (int i = 0; i < 100 && shadowOf(pay).peekNextStartedActivityForResult() == null; i++)
			idle();
		assertEquals(com.unionpay.uppay.PayActivity.class.getName(),
				shadowOf(pay).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void alipayWithoutMerchantKeyFailsUnpaid() throws Exception {
		MainPay pay = launch();
		click(pay, R.id.imageView_zhifubao);
		assertEquals(pay.getString(R.string.remote_call_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertNotEquals(1, shadowOf(pay).getResultCode());
	}
}
