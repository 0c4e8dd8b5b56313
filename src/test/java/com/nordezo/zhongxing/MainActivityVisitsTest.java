/*
 * Opens MainActivity through the Screens helper, picks pages from the left menu ListView, and
 * checks the tab bar and the title as the SlidingPaneLayout opens and closes. The pane only moves
 * as frames are drawn, so waitUntil draws the decor view into an off-screen bitmap on every round.
 * The second test checks that pausing and resuming never leaves more than one SettingFragment
 * added.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.ListView;

import com.nordezo.Screens;
import com.nordezo.StandIn;
import com.nordezo.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Job 43 on the main screen: "my visits" keeps its top bar when the menu closes (C10). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityVisitsTest extends Screens {

	/**
	 * Set by each test before waitUntil is called, because waitUntil reads this activity's window.
	 */
	private MainActivity main;

	/** Runs the looper and draws frames (the pane slides as it is drawn) until done. */
	private void waitUntil(int rounds, BooleanSupplier done) throws InterruptedException {
		View root = main.getWindow().getDecorView();
		// The bitmap is sized to the decor view as laid out, so the view must already be measured;
		// a zero width or height would make createBitmap throw.
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			root.draw(frame);
			Thread.sleep(10);
		}
	}

	@Test
	public void closingTheMenuOnMyVisitsBringsBackTheTabs() throws Exception {
		StandIn.signIn("13700000901", "pw");
		main = open(MainActivity.class, null);
		// done is always false here, so this is simply a fixed 50 rounds that let the screen
		// settle and lay out.
		waitUntil(50, () -> false);
		ListView menu = (ListView) main.findViewById(R.id.lv_left);
		menu.performItemClick(null, 8, menu.getItemIdAtPosition(8));
		main.findViewById(R.id.radio_right).performClick();
		waitUntil(50, () -> false);

		final SlidingPaneLayout pane = (SlidingPaneLayout) main.findViewById(R.id.sp);
		View tabs = main.findViewById(R.id.radio);
		// tv_left toggles the pane. The first tap opens it, which hides the tabs as INVISIBLE, and
		// the second tap closes it, after which the tabs must come back.
		main.findViewById(R.id.tv_left).performClick();
		waitUntil(300, () -> pane.isOpen() && tabs.getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, tabs.getVisibility());
		main.findViewById(R.id.tv_left).performClick();
		waitUntil(300, () -> !pane.isOpen() && tabs.getVisibility() == View.VISIBLE);

		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_title).getVisibility());
	}

	/** A page rebuilt on each resume (settings) replaces its old instance instead of piling up hidden ones. */
	@Test
	public void aPageRebuiltOnResumeKeepsOneInstance() throws Exception {
		StandIn.signIn(StandIn.newLogin(), "pw");
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		main = shown.get();
		waitUntil(50, () -> false);
		ListView menu = (ListView) main.findViewById(R.id.lv_left);
		// Position 12 opens the settings page. The two pause/resume cycles each rebuild it, and
		// afterwards only one SettingFragment may still be added.
		menu.performItemClick(null, 12, menu.getItemIdAtPosition(12));
		shown.pause().resume();
		shown.pause().resume();
		waitUntil(50, () -> false);
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SettingFragment && f.isAdded()).count());
		// The controller is taken through destroy so the activity does not outlive the test.
		shown.pause().stop().destroy();
	}
}
