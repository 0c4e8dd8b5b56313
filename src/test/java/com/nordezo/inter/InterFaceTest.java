/*
 * Calls InterFace's request methods directly against the server that StandIn starts and reads the
 * replies through ParasJson. setUp starts StandIn before each test, and the tests switch between
 * accounts by signing in again, since every following call uses the current session. A status of 1
 * means success, 0 means failure with an error_code, and a null bean means no answer at all.
 */
package com.nordezo.inter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nordezo.StandIn;
import com.nordezo.bean.DataBean;
import com.nordezo.bean.MemberDataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.MyApp;

@RunWith(RobolectricTestRunner.class)
public class InterFaceTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	/**
	 * Asserts that the call succeeded, then maps each member row to its user's uid, keeping null
	 * for a row that has no user so that contains checks still work.
	 */
	private static ArrayList<String> uids(ResultBean r) {
		assertEquals(1, r.status);
		ArrayList<String> uids = new ArrayList<String>();
		for (MemberDataBean m : ParasJson.ParaMemberData(r)) {
			uids.add(m.getUser() != null ? m.getUser().uid : null);
		}
		return uids;
	}

	@Test
	public void registerThenLoginAndAuthorize() {
		String login = StandIn.newLogin();
		// Registration needs the code the server sent to this login, which StandIn.sentCode reads
		// back, so sendMobileVerify must come first.
		InterFace.sendMobileVerify(login);
		ResultBean reg = InterFace.doStep1ForGet(1, login, StandIn.start().sentCode(login), "pw1", "pw1");
		assertEquals(1, reg.status);
		String uid = ParasJson.ParasUidCode(reg).getUid();

		ResultBean login1 = InterFace.doLogin(login, "pw1", "1");
		assertEquals(1, login1.status);
		assertEquals(uid, ParasJson.ParasUidCode(login1).getUid());
		ResultBean auth = InterFace.authorize(uid);
		assertEquals(1, auth.status);
		// The token pair from authorize is stored in MyApp because getProFile uses the session's
		// token; the next test shows that an unknown token is refused.
		MyApp.getmInstance().setOauth_token(ParasJson.ParasTokenCode(auth).getOauth_token());
		MyApp.getmInstance().setOauth_token_secret(ParasJson.ParasTokenCode(auth).getOauth_token_secret());

		DataBean me = ParasJson.ParasProfile(InterFace.getProFile(uid));
		assertEquals(uid, me.uid);
		assertEquals(login, me.mobile);
	}

	@Test
	public void wrongPasswordFailsAndUnknownTokenAsksForLoginAgain() {
		String login = StandIn.newLogin();
		StandIn.signIn(login, "right");
		ResultBean r = InterFace.doLogin(login, "wrong", "1");
		assertEquals(0, r.status);
		assertNotNull(r.message);

		// An unknown token makes the server answer 00001, the code that asks the user to log in
		// again.
		MyApp.getmInstance().setOauth_token("no-such-token");
		MyApp.getmInstance().setOauth_token_secret("x");
		ResultBean p = InterFace.getProFile("");
		assertEquals(0, p.status);
		assertEquals("00001", p.error_code);
	}

	@Test
	public void unreachableServerGivesNull() {
		// Nothing listens on port 1 of localhost, so doLogin gets no answer and returns null; the
		// finally block calls StandIn.start so that later tests reach the server again.
		System.setProperty(InterFace.SERVER_PROPERTY, "http://127.0.0.1:1/");
		try {
			assertNull(InterFace.doLogin("13900000000", "pw", "1"));
		} finally {
			StandIn.start();
		}
	}

	@Test
	public void followShowsInBothLists() {
		String bLogin = StandIn.newLogin();
		String b = StandIn.signIn(bLogin, "pw");
		String a = StandIn.signIn(StandIn.newLogin(), "pw");
		// Traced from the session: as a, type 2 lists b, whom a follows, and b's profile shows
		// followstatus 1; as b, type 1 lists a, the follower.
		assertEquals(1, InterFace.followCreate(b).status);
		assertTrue(uids(InterFace.getUserFollow(2, 20, 1)).contains(b));
		assertEquals("1", ParasJson.ParasProfile(InterFace.getProFile(b)).followstatus);

		StandIn.signIn(bLogin, "pw");
		assertTrue(uids(InterFace.getUserFollow(1, 20, 1)).contains(a));
	}

	@Test
	public void sentMessageShowsInPeersConversations() {
		String bLogin = StandIn.newLogin();
		String b = StandIn.signIn(bLogin, "pw");
		String a = StandIn.signIn(StandIn.newLogin(), "pw");
		// b's chat list holds a system row at index 0 and the conversation with a at index 1, with
		// one unread message.
		assertEquals(1, InterFace.sendMessage("1," + a + ",0,A", "hello f001", b, 1).status);

		StandIn.signIn(bLogin, "pw");
		ResultBean r = InterFace.getLastChatList(15, 1);
		MemberDataBean row = ParasJson.ParaMemberData(r).get(1);
		assertEquals("system", ParasJson.ParaMemberData(r).get(0).getType());
		assertEquals(a, row.getUser().uid);
		assertEquals("hello f001", row.getContent());
		assertEquals("1", row.getUnreaded_cnt());
	}

	@Test
	public void giftCostsGoldAndFailsWith03WhenShort() {
		String b = StandIn.signIn(StandIn.newLogin(), "pw");
		StandIn.signIn(StandIn.newLogin(), "pw");
		// With no gold, sendGift fails with error_code 03; after the recharge, the same gift
		// leaves 90.
		ResultBean poor = InterFace.sendGift(b, "B", "", "1");
		assertEquals(0, poor.status);
		assertEquals("03", poor.error_code);

		assertEquals(1, InterFace.Recharge("1", "1").status); // 100 gold
		assertEquals(1, InterFace.sendGift(b, "B", "", "1").status); // a 10 gold rose
		assertEquals("90", ParasJson.ParaAccount(InterFace.userAccount()).getMoney());
		assertEquals(1, ParasJson.getListByJson(InterFace.getMyGift(b).data,
				com.nordezo.bean.GiftInfoBean.class).size());
	}

	@Test
	public void getNeighborsAnswersOneMemberWhenGivenUid() {
		String other = StandIn.signIn(StandIn.newLogin(), "pw");
		StandIn.signIn(StandIn.newLogin(), "pw");
		// A page size of 21 returns a list that includes the other member; passing that member's
		// uid as the last argument with a page size of 1 returns a single profile of a different
		// member.
		ResultBean list = InterFace.getNeighbors("0.0", "0.0", "", "", "", "", "", "", 21, 1, 2, "");
		assertTrue(uids(list).contains(other));

		ResultBean next = InterFace.getNeighbors("0.0", "0.0", "", "", "", "", "", "", 1, 1, 2, other);
		assertEquals(1, next.status);
		DataBean d = ParasJson.ParasProfile(next);
		assertNotNull(d.uid);
		assertNotEquals(other, d.uid);
	}

	@Test
	public void uploadedAvatarIsServedBack() throws Exception {
		StandIn.signIn(StandIn.newLogin(), "pw");
		File f = File.createTempFile("avatar", ".jpg");
		byte[] bytes = { 1, 2, 3, 4, 5 };
		Files.write(f.toPath(), bytes);
		// The big picture URL from the upload reply is fetched over HTTP to compare the bytes, and
		// it must also become the profile's avatar_big.
		String big = ParasJson.ParasPhotoUrl(ParasJson.getResultPic(InterFace.uploadPic(f.getPath()))).getBig();
		try (InputStream in = new URL(big).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		assertEquals(big, ParasJson.ParasProfile(InterFace.getProFile("")).avatar_big);
	}
}
