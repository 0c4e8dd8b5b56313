/*
 * Walks every constant of R.layout by reflection, skips ids the packaged resources do not contain,
 * and inflates each remaining layout under AppTheme. Failures are collected rather than stopping
 * at the first, and each is reported by its innermost cause, which names the attribute or class at
 * fault instead of the wrapping exception. The count check at the end catches a run that inflates
 * almost nothing and so would pass trivially.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout in res/ inflates with the app theme (custom views, includes, NumberPicker style). */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {

	@Test
	public void everyPackagedLayoutInflates() throws Exception {
		Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		List<String> failed = new ArrayList<String>();
		int inflated = 0;
		for (Field f : R.layout.class.getDeclaredFields()) {
			int id = f.getInt(null);
			try {
				ctx.getResources().getResourceEntryName(id);
			} catch (Resources.NotFoundException absent) {
				continue;
			}
			try {
				// attached to a parent, so <merge> roots inflate too
				inflater.inflate(id, new FrameLayout(ctx), true);
				inflated++;
			} catch (RuntimeException e) {
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(f.getName() + ": " + cause);
			}
		}
		assertEquals(failed.toString(), 0, failed.size());
		assertTrue("layouts inflated: " + inflated, inflated > 50);
	}
}
