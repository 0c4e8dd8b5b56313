/*
 * Builds a plain alert dialog in code: a title, a message and an OK button on a white vertical
 * layout. The message is green when status is 0 and red otherwise. A listener set through
 * setOnOkListener takes over the OK button; without one, OK just closes the dialog.
 */
package com.pay.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：标题、消息和一个确定键。type 为样式，调用方都传 0（只有确定键）；status 为 0 时是成功的提示，
 * 其余为错误；没有设 OnOkListener 时确定键只关闭提示框
 */
public class NoticeMsgDialog extends Dialog {

	public interface OnOkListener {
		void onOK();
	}

	private OnOkListener onOkListener;

	public NoticeMsgDialog(Context context, int type, int status, String title, String msg) {
		super(context);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		layout.setBackgroundColor(Color.WHITE);

		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(18);
		layout.addView(tvTitle);

		TextView tvMsg = new TextView(context);
		tvMsg.setText(msg);
		tvMsg.setTextColor(status == 0 ? Color.rgb(0, 128, 0) : Color.rgb(200, 0, 0));
		tvMsg.setPadding(0, 16, 0, 16);
		layout.addView(tvMsg);

		Button btnOk = new Button(context);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field is read at click time, so a listener set after construction still
				// applies. A set listener replaces dismissal, so it must close the dialog itself
				// if needed.
				if (onOkListener != null)
					onOkListener.onOK();
				else
					dismiss();
			}
		});
		layout.addView(btnOk);

		setContentView(layout);
	}

	public void setOnOkListener(OnOkListener listener) {
		onOkListener = listener;
	}
}
