package com.nordezo;

import com.nordezo.bean.ResultBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.standin.StandInServer;
import com.pay.standin.MainPayServerStandIn;

/** Test helper: the stand-in backend on a free loopback port, and a signed-in session. */
public final class StandIn {

	private static StandInServer server;
	private static MainPayServerStandIn payServer;
	private static int logins;

	/** A mobile number no test has signed in with yet in this JVM. */
	public static synchronized String newLogin() {
		// The counter is padded to eight digits: the first call gives "13000000001", the second
		// "13000000002".
		return "130" + String.format("%08d", ++logins);
	}

	/**
	 * Starts the stand-ins once and points InterFace and MainPay at them (system properties nordezo.server,
	 * talletia.pay.server; MainPay reads its setting once, so a test that opens it starts them first).
	 */
	public static synchronized StandInServer start() {
		try {
			// Both are created on the first call only; later calls reuse them.
			if (server == null) {
				server = StandInServer.start(0);
				payServer = MainPayServerStandIn.start(0);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty(InterFace.SERVER_PROPERTY, server.baseUrl());
		System.setProperty("talletia.pay.server", payServer.baseUrl());
		return server;
	}

	/**
	 * Registers login/password through InterFace if it is new (with the code the stand-in sends),
	 * logs in, authorizes and puts the session into MyApp (uid, userid, tokens). Returns the uid.
	 * Needs the app (Robolectric).
	 */
	public static String signIn(String login, String password) {
		StandInServer server = start();
		// An @ picks the mail verify path and type 2 for doStep1ForGet; anything else takes the
		// mobile path and type 1.
		boolean mail = login.contains("@");
		if (mail) {
			InterFace.sendEmailVerify(login);
		} else {
			InterFace.sendMobileVerify(login);
		}
		// sentCode can only report a code after the send above, so that send must come first.
		InterFace.doStep1ForGet(mail ? 2 : 1, login, server.sentCode(login), password, password);
		ResultBean r = InterFace.doLogin(login, password, "1");
		String uid = ParasJson.ParasUidCode(r).getUid();
		// The tokens come from authorize for the uid that login returned, and all four values go
		// into MyApp so later requests run as this user.
		com.nordezo.bean.TokenCode t = ParasJson.ParasTokenCode(InterFace.authorize(uid));
		MyApp app = MyApp.getmInstance();
		app.setUid(uid);
		app.setUserid(login);
		app.setOauth_token(t.getOauth_token());
		app.setOauth_token_secret(t.getOauth_token_secret());
		return uid;
	}
}
