/*
 * A dialog with one delete action: tapping it calls the listener, and the dialog stays open until
 * the caller dismisses it; a tap outside cancels it.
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
 * 删除对话框：点击“删除”交给监听器，由调用者关闭对话框
 */
public class DelectDialog extends Dialog implements View.OnClickListener {

	private onDelectLisener listener;

	public interface onDelectLisener {
		void onDelListener();
	}

	public DelectDialog(Context context, onDelectLisener listener) {
		super(context, R.style.myDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delect_reply);
		findViewById(R.id.tv_del).setOnClickListener(this);
		setWidows();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_del:
			// With a null listener a tap on delete does nothing.
			if (listener != null) {
				listener.onDelListener();
			}
			break;
		default:
			break;
		}
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Example: a 1080-pixel-wide display gives 810; integer math multiplies first, so 1081
		// gives 3243 / 4 = 810.
		lp.width = display.getWidth() * 3 / 4;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}
}
