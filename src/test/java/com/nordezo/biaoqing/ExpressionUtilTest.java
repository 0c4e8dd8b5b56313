/*
 * Checks that getExpressionString leaves the text unchanged and puts ImageSpans only over matches
 * of the pattern that have an image.
 */
package com.nordezo.biaoqing;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionUtilTest {

	@Test
	public void knownCodesBecomeImagesAndCodesWithoutADrawableStayText() {
		String text = "hi f000 f107 f071";
		SpannableString s = ExpressionUtil.getExpressionString(
				RuntimeEnvironment.getApplication(), text, "f0[0-9]{2}|f10[0-7]");
		assertEquals(text, s.toString());
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// f000 is the first match, at index 3, so its span runs from 3 to an exclusive end of 7,
		// exactly four characters.
		assertEquals(3, s.getSpanStart(spans[0]));
		assertEquals(7, s.getSpanEnd(spans[0]));
		// f107 matches the pattern but has no drawable: only f071 is the second image.
		assertEquals(text.indexOf("f071"), s.getSpanStart(spans[1]));
	}
}
