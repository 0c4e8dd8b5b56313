/*
 * Turns emoticon codes in text into inline images. A regex supplied by the caller finds
 * candidates, and each match names a drawable looked up by reflection. Matches that have a
 * drawable get an ImageSpan sized from that drawable.
 */
package com.nordezo.biaoqing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.nordezo.zhongxing.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情编码（如 f000）换成表情图片。没有对应图片的编码保留为文字。
 */
public class ExpressionUtil {

	/**
	 * 返回 str 的 SpannableString，匹配 zhengze 且 R.drawable 里有同名图片的编码换成图片
	 */
	public static SpannableString getExpressionString(Context context,
			String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str);
		// Case-insensitive matching, together with lowercasing the key, lets "AbC" resolve to a
		// drawable field named abc.
		Pattern pattern = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			int resId = getResId(key.toLowerCase());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// Falls back to 20 dp when the drawable has no intrinsic height, so 40 px at density
			// 2.0. The width falls back to that height, which gives a square.
			int size = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight()
					: (int) (context.getResources().getDisplayMetrics().density * 20);
			int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
			drawable.setBounds(0, 0, width, size);
			spannableString.setSpan(new ImageSpan(drawable), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * Returns the static int value of the R.drawable field with this name, or 0 when there is
	 * none. Android never uses 0 as a resource id, so it works as the not-found marker.
	 */
	private static int getResId(String name) {
		try {
			Field field = R.drawable.class.getDeclaredField(name);
			return field.getInt(null);
		} catch (NoSuchFieldException e) {
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		}
	}
}
