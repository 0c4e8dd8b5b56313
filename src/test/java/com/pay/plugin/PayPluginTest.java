/*
 * Exercises the pay plug-in through its bound PayService. charge calls the AIDL charge method,
 * which starts PayPluginActivity, and that screen talks over TLS to a PayServerStandIn server
 * whose recorded requests and refused charges the tests read back. The server and its port are
 * created once per JVM and published through the pay.plugin.port property. trust sets or clears
 * the javax.net.ssl trust-store properties so the default certificate check accepts or rejects
 * that server. Two further tests check the MD5 answer check and the RSA split encryption directly.
 */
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
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pay.plugin.aidl.PayInterface;
import com.pay.plugin.secure.RSAHelper;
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
		// Synchronized on the class so the one-time server start and property setting happen only
		// once, even if setups overlap.
		synchronized (PayPluginTest.class) {
			if (server == null) {
				server = new PayServerStandIn(0);
				System.setProperty("pay.plugin.port", String.valueOf(server.port()));
				trust(true);
			}
		}
		// The Data fields are static, so they are reset before each test instead of being carried
		// over from the last one; READ_PHONE_STATE is granted to the app.
		Data.test_key = "";
		Data.pay_kind = Data.KIND_PAY_19;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@Test
	public void chargeOpensThePayScreenForThatMerchantAndOrder() throws Exception {
		PayPluginActivity screen = charge("M100", "order_id=\"A1\"&amount=\"10\"");
		// The screen's ids are looked up by name through id. After the OK button is shown, the
		// test checks the amount taken from payInfo and that the latest server request carried
		// mxid M100.
		View ok = screen.findViewById(id(screen, "card_recharge_ok"));
		waitFor(ok::isShown);
		assertEquals("10", ((TextView) screen.findViewById(id(screen, "card_recharge_amount"))).getText().toString());
		assertEquals("M100", server.requests.get(server.requests.size() - 1).get("mxid"));
	}

	@Test
	public void aRechargeCardIsRefusedAndTheScreenSaysSo() throws Exception {
		PayPluginActivity screen = charge("M200", "order_id=\"B2\"&amount=\"20\"");
		waitFor(screen.findViewById(id(screen, "card_recharge_ok"))::isShown);
		// Counting the refused charges first lets the test find this charge's record at index
		// before, whatever earlier tests left in the list.
		int before = server.refused.size();
		((EditText) screen.findViewById(id(screen, "card_recharge_card_num_et"))).setText("12345678901234567");
		((EditText) screen.findViewById(id(screen, "card_recharge_pwd"))).setText("123456789012345678");
		// Submitting the card must bring up a NoticeMsgDialog with the failure text and leave the
		// screen open. It must also record a refused charge that carries the merchant, the order
		// and the first card number.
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
	public void chargeCalledOnTheOpenScreenChargesTheCardTypedInIt() throws Exception {
		PayPluginActivity screen = charge("M210", "order_id=\"B3\"&amount=\"20\"");
		waitFor(screen.findViewById(id(screen, "card_recharge_ok"))::isShown);
		// A second charge on the already open screen shows a wait dialog. Once that dialog closes,
		// the card typed afterwards must be the one sent.
		screen.charge("M210", "order_id=\"B3\"&amount=\"20\"", screen, null);
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
		int before = server.refused.size();
		((EditText) screen.findViewById(id(screen, "card_recharge_card_num_et"))).setText("12345678901234567");
		((EditText) screen.findViewById(id(screen, "card_recharge_pwd"))).setText("123456789012345678");
		screen.findViewById(id(screen, "card_recharge_ok")).performClick();
		waitFor(() -> server.refused.size() > before);
		assertEquals("12345678901234567", server.refused.get(before).get("cardnum1"));
	}

	@Test
	public void withLocationOnTheDevicesLocationIsSent() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.25);
		here.setLongitude(121.5);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Turns the server's location switch on only for this charge. The finally block restores
		// "N" so that a failure here cannot leave it on for later tests.
		server.latlongOn = "Y";
		try {
			PayPluginActivity screen = charge("M400", "order_id=\"D4\"&amount=\"10\"");
			waitFor(screen.findViewById(id(screen, "card_recharge_ok"))::isShown);
		} finally {
			server.latlongOn = "N";
		}
		// The first recorded request from M400 with cmd 6003 must carry the latitude and longitude
		// that were set on the GPS provider above.
		Map<String, String> info = server.requests.stream().filter(r -> "M400".equals(r.get("mxid")) && "6003".equals(r.get("cmd"))).findFirst().get();
		assertEquals("31.25", info.get("latitude"));
		assertEquals("121.5", info.get("longitude"));
	}

	@Test
	public void withNoServerOrAnUntrustedOneTheScreenCloses() throws Exception {
		// trust(false) clears the trust-store properties, so the default check no longer accepts
		// the server's certificate. The screen must then close without a notice dialog.
		trust(false);
		try {
			closes("M310", "order_id=\"C4\"&amount=\"30\"");
		} finally {
			trust(true);
		}
		// Then comes the case with no server: it is stopped, and the replacement is started on the
		// same port so that it answers at the address the plug-in already holds.
		int port = server.port();
		server.stop();
		try {
			closes("M300", "order_id=\"C3\"&amount=\"30\"");
		} finally {
			server = new PayServerStandIn(port);
		}
	}

	private static void closes(String mxId, String payInfo) throws Exception {
		PayPluginActivity screen = charge(mxId, payInfo);
		// Waits for the screen to finish, then requires that the last dialog is no longer showing
		// and is not a NoticeMsgDialog.
		waitFor(screen::isFinishing);
		Dialog last = ShadowDialog.getLatestDialog();
		assertFalse(last.isShowing());
		assertFalse(last instanceof NoticeMsgDialog);
	}

	// the stand-in's certificate in the trust store the platform's default check reads, or no trust store set
	private static void trust(boolean on) throws Exception {
		// All three properties are cleared first so that an off call leaves none of them behind.
		for (String k : new String[] { "", "Password", "Type" })
			System.clearProperty("javax.net.ssl.trustStore" + k);
		if (on) {
			System.setProperty("javax.net.ssl.trustStore", PayServerStandIn.trustStore());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
	}

	@Test
	public void theMd5CheckRejectsATamperedAnswer() throws Exception {
		String body = "status=0&order_id=A1";
		String key = "k1";
		// hmac is MD5Utils.getSecureStr over the URL-encoded body and the key, appended as the
		// last field. analyzeWithMd5 returns the parsed map only when that check matches.
		String answer = body + "&hmac=" + com.pay.plugin.secure.MD5Utils.getSecureStr(URLEncoder.encode(body, "UTF-8"), key);

		Map<String, String> ok = StringUtils.analyzeWithMd5(answer, key);
		assertNotNull(ok);
		assertEquals("A1", ok.get("order_id"));
		// Changing a signed field, using another key or passing null must each give null rather
		// than a map.
		assertNull(StringUtils.analyzeWithMd5(answer.replace("status=0", "status=1"), key));
		assertNull(StringUtils.analyzeWithMd5(answer, "k2"));
		assertNull(StringUtils.analyzeWithMd5(null, key));
		// a value may itself hold "=", as base64 padding does
		String padded = "status=0&content=QTE=";
		// The value must come back as QTE= with its trailing "=" kept, both from a signed answer
		// and from the quoted order_id form used in payInfo.
		assertEquals("QTE=", StringUtils.analyzeWithMd5(padded + "&hmac="
				+ com.pay.plugin.secure.MD5Utils.getSecureStr(URLEncoder.encode(padded, "UTF-8"), key), key).get("content"));
		assertEquals("QTE=", StringUtils.getMapFromSourceString("order_id=\"QTE=\"").get("order_id"));
	}

	@Test
	public void rsaBlocksDecryptToTheTextSent() throws Exception {
		// A key pair is generated before use. The round trip through encryptSplit and decrypt must
		// return the exact text, multi-byte characters included.
		RSAHelper.generateKey();
		String text = "ab" + "充值卡号码".repeat(8);
		assertEquals(text, RSAHelper.decrypt(RSAHelper.encryptSplit(text, Data.plugin_public_key), Data.plugin_private_key));
	}

	// binds PayService, calls charge and opens the screen it starts
	private static PayPluginActivity charge(String mxId, String payInfo) throws Exception {
		// setupService creates the service, and onBind's binder is wrapped with Stub.asInterface
		// as a client would do it, so charge goes through the AIDL interface.
		PayService service = Robolectric.setupService(PayService.class);
		PayInterface pay = PayInterface.Stub.asInterface(service.onBind(new Intent()));
		pay.charge(mxId, payInfo);
		// charge must start PayPluginActivity from the service; that intent, with its extras,
		// builds the screen under test.
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(PayPluginActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(PayPluginActivity.class, started).setup().get();
	}

	private static int id(PayPluginActivity a, String name) {
		// getIdentifier returns 0 for a name it does not find.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 3000 rounds of 10 ms, about 30 seconds, then asserts done, so a timeout
		// fails the test here.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Depth-first search of the view tree for a TextView whose text equals text exactly. Passing a
	 * dialog's decor view searches its whole layout.
	 */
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
