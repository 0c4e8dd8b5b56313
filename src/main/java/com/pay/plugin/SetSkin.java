package com.pay.plugin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 内部皮肤动态更换
 * 
 * 
 */
public class SetSkin {
	public static void changeSkin(Context context, String dirName,
			View[] views, String[] skinPaths) throws IOException {

		// views must be at least as long as skinPaths. A missing asset throws IOException,
		// leaving the earlier views already changed.
		for (int i = 0; i < skinPaths.length; i++) {
			// dirName is joined with no separator, so a non-empty value needs a trailing "/".
			setViewBack(context, views[i], dirName + skinPaths[i]);
		}
	}

	/**
	 * Every default colour gets unSelect. Only the operator and card-type selections get select.
	 */
	public static void changeColor(Context context, String unSelect,
			String select) {

		Data.defaultColor_operator = unSelect;
		Data.selectColor_operator = select;

		Data.defaultColor_cardType = unSelect;
		Data.selectColor_cardType = select;
		Data.defaultColor_cardNum = unSelect;

		Data.defaultColor_btn = unSelect;

		Data.defaultColor_tips = unSelect;

		Data.defaultColor_more = unSelect;

		Data.defaultColor_content = unSelect;

		Data.defaultColor_plugin_msg = unSelect;
		Data.defaultColor_query = unSelect;
	}

	private static void setViewBack(Context context, View view, String skinName)
			throws IOException {
		InputStream inputStream = context.getAssets().open(skinName);
		BitmapDrawable d = new BitmapDrawable(inputStream);
		view.setBackgroundDrawable(d);
	}
}
