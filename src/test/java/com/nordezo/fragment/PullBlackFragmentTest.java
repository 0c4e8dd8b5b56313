/*
 * Shows PullBlackFragment listing a member whom the signed-in account blocked, then taps remove
 * and checks that both the list and the server's black list become empty. The named account is
 * registered first and the second account blocks it, so the fragment loads the second account's
 * list.
 */
package com.nordezo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.nordezo.StandIn;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.zhongxing.R;

@RunWith(RobolectricTestRunner.class)
public class PullBlackFragmentTest {

	/**
	 * Pumps the main looper until the adapter holds the given row count or about 3 s pass (300 ×
	 * 10 ms), then once more so the last posted update is applied; it never fails on a timeout,
	 * and the assertions that follow do.
	 */
	private static void waitFor(ListView list, int rows) throws InterruptedException {
		for (int i = 0; i < 300 && list.getAdapter().getCount() != rows; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void blockedMemberIsListedAndRemoveUnblocksIt() throws Exception {
		String blocked = StandIn.signIn("13900000401", "pw");
		InterFace.setFieldUser("uname", "小黑");
		StandIn.signIn("13900000402", "pw");
		InterFace.addBlackList(blocked);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PullBlackFragment fragment = new PullBlackFragment();
		Bundle args = new Bundle();
		args.putInt(PullBlackFragment.MENU_POSITION, 6);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the commit at once gives the fragment its view, so the list can be looked up
		// before its rows arrive.
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) fragment.getView().findViewById(R.id.lv_content);
		waitFor(list, 1);
		assertEquals("小黑", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		// Remove is tapped on the first row, so the list must drop to zero rows and the server
		// must hold no blocked member.
		list.getChildAt(0).findViewById(R.id.btn_remove).performClick();
		waitFor(list, 0);

		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, ParasJson.ParaMemberData(InterFace.getBlackList()).size());
	}
}
