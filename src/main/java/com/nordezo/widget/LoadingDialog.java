package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

/**
 * 加载中对话框：转圈加一行可选的文字。Back 可以关闭它。
 */
public class LoadingDialog extends Dialog {

	private TextView tvInfo;
	private String msg;

	public LoadingDialog(Context context) {
		super(context, R.style.myDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_loading);
		tvInfo = (TextView) findViewById(R.id.tv_content);
		setCanceledOnTouchOutside(false);
		setText();
	}

	/**
	 * 显示对话框，并把文字设为 msg
	 */
	public void showStr(String msg) {
		this.msg = msg;
		if (!isShowing()) {
			show();
		}
		setText();
	}

	private void setText() {
		if (tvInfo == null) {
			return;
		}
		if (msg == null || msg.equals("")) {
			tvInfo.setVisibility(View.GONE);
		} else {
			tvInfo.setVisibility(View.VISIBLE);
			tvInfo.setText(msg);
		}
	}
}
