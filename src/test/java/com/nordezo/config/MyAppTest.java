/*
 * Checks MyApp's stored state only through its own getters and setters. One test covers the
 * first-open flag tied to the app version. The other covers what clean drops and what it keeps.
 */
package com.nordezo.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordezo.bean.UserBean;
import com.nordezo.bean.UserRemberBean;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	@Test
	public void guideShowsUntilOpenedThenOnlyForANewVersion() {
		MyApp app = MyApp.getmInstance();
		assertTrue(app.isFirst());
		assertTrue(app.getOpenedVersion() < app.getVersion());
		// setOpenApp records the current version as opened, which turns isFirst off.
		app.setOpenApp();
		assertFalse(app.isFirst());
		assertEquals(app.getVersion(), app.getOpenedVersion());
	}

	@Test
	public void cleanForgetsAutoLoginButKeepsSavedAccounts() {
		MyApp app = MyApp.getmInstance();
		// Both reads assume nothing has been remembered yet in this test.
		assertNull(app.getRemeber());
		assertTrue(app.getUser_2().isEmpty());

		app.remeberMe("13800000001", "pw1");
		app.setUserid("13800000001");
		app.setUid("1001");
		UserRemberBean saved = app.getisSava();
		assertEquals("13800000001", saved.getUsername());
		assertEquals("pw1", app.getRemeber().getPwd());
		UserBean user = new UserBean();
		user.setUsername(saved.getUsername());
		user.setPassword(saved.getPwd());
		Set<UserBean> users = new HashSet<UserBean>();
		users.add(user);
		app.remberUser(users);

		// clean gets the userid set above; afterwards uid, the remembered login and getisSava are
		// null, while the account set saved through remberUser survives with its password.
		app.clean(app.getUserid());
		assertNull(app.getUid());
		assertNull(app.getRemeber());
		assertNull(app.getisSava());
		Set<UserBean> kept = app.getUser_2();
		assertEquals(1, kept.size());
		assertEquals("pw1", kept.iterator().next().getPassword());
	}
}
