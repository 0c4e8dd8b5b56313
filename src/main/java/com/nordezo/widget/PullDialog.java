/*
 * Dialog three quarters of the display wide offering the pullback and report choices. A tap
 * dismisses it first and then calls the matching listener method.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.nordezo.zhongxing.R;

/**
 * 拉黑 / 举报 选择对话框。选中一项后先关闭自己再通知监听器
 */
public class PullDialog extends Dialog implements View.OnClickListener {

	/**
	 * onClick calls this without a null check, so a listener must always be passed.
	 */
	private OnSelectListener listener;

	public interface OnSelectListener {
		void onPullbackClick();

		void onReportClick();
	}

	public PullDialog(Context context, OnSelectListener listener) {
		super(context, R.style.myDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pullback);
		findViewById(R.id.str_pullback).setOnClickListener(this);
		findViewById(R.id.str_report).setOnClickListener(this);
		setWidows();
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the callback means the dialog is already closed when the listener
		// opens its next screen or dialog.
		dismiss();
		switch (v.getId()) {
		case R.id.str_pullback:
			listener.onPullbackClick();
			break;
		case R.id.str_report:
			listener.onReportClick();
			break;
		default:
			break;
		}
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A 1080-pixel-wide display gives a 810-pixel dialog; integer maths truncates any
		// fraction.
		lp.width = display.getWidth() * 3 / 4;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}
}
