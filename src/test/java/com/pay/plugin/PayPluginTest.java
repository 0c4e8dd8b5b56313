package com.pay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pay.plugin.aidl.PayInterface;
import com.pay.plugin.utils.StringUtils;
import com.pay.plugin.view.NoticeMsgDialog;
import com.pay.standin.PayServerStandIn;

import java.net.URLEncoder;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayPluginTest {
	// one stand-in per JVM: SignPack reads pay.plugin.port once, when it is first loaded
	private static PayServerStandIn server;

	@Before
	public void setUp() throws Exception {
		synchronized (PayPluginTest.class) {
			if (server == null) {
				server = new PayServerStandIn(0);
				System.setProperty("pay.plugin.port", String.valueOf(server.port()));
			}
		}
		Data.test_key = "";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@Test
	public void chargeOpensThePayScreenForThatMerchantAndOrder() throws Exception {
		PayPluginActivity screen = charge("M100", "order_id=\"A1\"&amount=\"10\"");
		View ok = screen.findViewById(id(screen, "card_recharge_ok"));
		waitFor(ok::isShown);
		assertEquals("10", ((TextView) screen.findViewById(id(screen, "card_recharge_amount"))).getText().toString());
		assertEquals("M100", server.requests.get(server.requests.size() - 1).get("mxid"));
	}

	@Test
	public void aRechargeCardIsRefusedAndTheScreenSaysSo() throws Exception {
		PayPluginActivity screen = charge("M200", "order_id=\"B2\"&amount=\"20\"");
		waitFor(screen.findViewById(id(screen, "card_recharge_ok"))::isShown);
		int before = server.refused.size();
		((EditText) screen.findViewById(id(screen, "card_recharge_card_num_et"))).setText("12345678901234567");
		((EditText) screen.findViewById(id(screen, "card_recharge_pwd"))).setText("123456789012345678");
		screen.findViewById(id(screen, "card_recharge_ok")).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoticeMsgDialog);

		assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "充值失败！"));
		Map<String, String> charge = server.refused.get(before);
		assertEquals("M200", charge.get("merchant_id"));
		assertEquals("B2", charge.get("order_id"));
		assertEquals("12345678901234567", charge.get("cardnum1"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void withNoServerTheScreenCloses() throws Exception {
		int port = server.port();
		server.stop();
		try {
			PayPluginActivity screen = charge("M300", "order_id=\"C3\"&amount=\"30\"");
			waitFor(screen::isFinishing);
			Dialog last = ShadowDialog.getLatestDialog();
			assertFalse(last.isShowing());
			assertFalse(last instanceof NoticeMsgDialog);
		} finally {
			server = new PayServerStandIn(port);
		}
	}

	@Test
	public void theMd5CheckRejectsATamperedAnswer() throws Exception {
		String body = "status=0&order_id=A1";
		String key = "k1";
		String answer = body + "&hmac=" + com.pay.plugin.secure.MD5Utils.getSecureStr(URLEncoder.encode(body, "UTF-8"), key);

		Map<String, String> ok = StringUtils.analyzeWithMd5(answer, key);
		assertNotNull(ok);
		assertEquals("A1", ok.get("order_id"));
		assertNull(StringUtils.analyzeWithMd5(answer.replace("status=0", "status=1"), key));
		assertNull(StringUtils.analyzeWithMd5(answer, "k2"));
		assertNull(StringUtils.analyzeWithMd5(null, key));
	}

	// binds PayService, calls charge and opens the screen it starts
	private static PayPluginActivity charge(String mxId, String payInfo) throws Exception {
		PayService service = Robolectric.setupService(PayService.class);
		PayInterface pay = PayInterface.Stub.asInterface(service.onBind(new Intent()));
		pay.charge(mxId, payInfo);
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(PayPluginActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(PayPluginActivity.class, started).setup().get();
	}

	private static int id(PayPluginActivity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
