/*
 * Builds ImagePagerActivity and WebAty from intents that carry their extras, and checks what each
 * screen shows right after setup. For the pager, that is the page count, the starting page and the
 * title bar hiding after a tap. For the web page, it is the title and the loaded address.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordezo.bean.PhotoUrlBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The image pager and the web page screens. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

	@Test
	public void pagerStartsAtTheIndexAndATapHidesTheTitleBar() {
		ArrayList<PhotoUrlBean> urls = new ArrayList<PhotoUrlBean>();
		for (int i = 0; i < 3; i++) {
			PhotoUrlBean p = new PhotoUrlBean();
			p.setUrl("http://127.0.0.1:1/p" + i + ".jpg");
			urls.add(p);
		}
		// image_index 2 is the last of three pages, so the pager must open on the third picture
		// rather than the first.
		Intent intent = new Intent().putExtra("image_urls", urls).putExtra("image_index", 2);
		ImagePagerActivity a = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		a.findViewById(R.id.image).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_top).getVisibility());
	}

	@Test
	public void webPageLoadsTheUrlUnderItsTitle() {
		Intent intent = new Intent().putExtra("WEBURL", "http://127.0.0.1:1/ad.html").putExtra("TITLE", "活动");
		// WebAty must put TITLE into tv_title and load WEBURL unchanged. Robolectric's WebView
		// records the last loaded URL instead of fetching it.
		WebAty a = Robolectric.buildActivity(WebAty.class, intent).setup().get();

		assertEquals("活动", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://127.0.0.1:1/ad.html",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
