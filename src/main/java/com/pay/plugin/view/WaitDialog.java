/*
 * Non-cancellable waiting dialog built in code. Its background, title image and spinner image are
 * loaded from asset paths held in Data, the spinner turns continuously, and a line of text is
 * shown below it.
 */
package com.pay.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pay.plugin.Data;

import java.io.IOException;

/**
 * 等待框：皮肤的等待窗口（背景、标题、转动的图）和一行提示
 */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside taps do not close it, so the caller must dismiss it.
		setCancelable(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(20, 20, 20, 20);
		// The dialog's background is skinned on the layout itself.
		setSkin(context, layout, Data.backImage_plugin);

		ImageView ivTitle = new ImageView(context);
		setSkin(context, ivTitle, Data.logoImage_plugin);
		layout.addView(ivTitle);

		ImageView ivAnim = new ImageView(context);
		setSkin(context, ivAnim, Data.aniImage_plugin);
		layout.addView(ivAnim);
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the speed constant, so each 1000 ms turn joins the next
		// without slowing.
		rotate.setInterpolator(new LinearInterpolator());
		ivAnim.startAnimation(rotate);

		TextView tvMsg = new TextView(context);
		tvMsg.setText(msg);
		// parseColor throws IllegalArgumentException if the configured colour text cannot be
		// parsed.
		tvMsg.setTextColor(Color.parseColor(Data.defaultColor_plugin_msg));
		layout.addView(tvMsg);

		setContentView(layout);
	}

	private static void setSkin(Context context, android.view.View view, String path) {
		try {
			// Uses the asset at path as the view's background.
			view.setBackgroundDrawable(new BitmapDrawable(context.getAssets().open(path)));
		} catch (IOException e) {
			// A missing asset only prints the error; the view keeps no background and the dialog
			// still builds.
			e.printStackTrace();
		}
	}
}
