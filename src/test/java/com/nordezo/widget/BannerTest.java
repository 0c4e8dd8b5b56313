/*
 * Checks the banner gallery fed by ImageAdapter. An empty adapter reports no items. Three adverts
 * make it report Integer.MAX_VALUE positions that map back onto the adverts in turn. One right-key
 * press with a null event moves the selection by exactly one position.
 */
package com.nordezo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.nordezo.adapter.ImageAdapter;
import com.nordezo.bean.GalleryBean;
import com.nordezo.zhongxing.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Test
	public void timerKeyWithoutAnEventMovesOneAdvertAndPositionsWrapRound() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View root = activity.getLayoutInflater().inflate(R.layout.fragment_main, null);
		activity.setContentView(root);
		BetterGallery gallery = (BetterGallery) root.findViewById(R.id.focus_gallery);
		ImageAdapter adapter = new ImageAdapter(activity);
		gallery.setAdapter(adapter);
		assertEquals(0, adapter.getCount());

		ArrayList<GalleryBean> ads = new ArrayList<GalleryBean>();
		for (int i = 0; i < 3; i++) {
			GalleryBean ad = new GalleryBean();
			ad.setAdvert_id(i);
			ads.add(ad);
		}
		adapter.setData(ads);
		// The banner advances right forever, so it never reaches an end.
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		// Position 4 maps to advert 1 because 4 modulo 3 is 1, so the adverts repeat every three
		// positions.
		assertEquals(ads.get(1), adapter.getItem(4));
		// Running the main looper here carries out the pending layout and posted work before the
		// key press, so the gallery has children to scroll.
		shadowOf(Looper.getMainLooper()).idle();

		gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// The gallery scrolls there in an animation: let its time pass.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, gallery.getSelectedItemPosition());
	}
}
