/*
 * Option dialog with three text items. Tapping one shows a toast and records its index (0, 1 or 2)
 * in choiceposition. The OK button passes the recorded index to OnOkListener and then closes,
 * giving -1 if nothing was tapped. The third item records 2 and closes the dialog at once without
 * calling the listener.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.nordezo.config.MyApp;
import com.nordezo.zhongxing.R;

public class ChoicePhotoDialog extends Dialog implements View.OnClickListener {
	private OnOkListener mCallBack;
	private int choiceposition=-1;//当前选中项，-1为未选择
	

	public ChoicePhotoDialog(Context context, OnOkListener callBack) {
		super(context, R.style.myDialog);
		this.mCallBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_choicephoto);
		init();
		setWidows();
	}

	private void init() {

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.tv_change).setOnClickListener(this);
		findViewById(R.id.tv_large).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);
	}

	private void setWidows() {
		getWindow().getWindowManager().getDefaultDisplay();
		// Attributes are read and written back unchanged, so the size comes from the myDialog
		// style; only outside-touch cancel is set here.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (mCallBack != null) {
				// Called before dismiss, with -1 when no item was chosen.
				mCallBack.onOkClick(choiceposition);
			}
			if (isShowing()) {
				dismiss();
			}

			break;
			
		case R.id.tv_change:
			MyApp.getmInstance().ShowToast("\ufffd\ufffd\u0377\ufffd\ufffd");
			// Choosing only records the index; nothing reaches mCallBack until OK is pressed.
			choiceposition=0;
			break;
		case R.id.tv_large:
			MyApp.getmInstance().ShowToast("\ufffd\u9ff4\ufffd\ufffd\u037c\u01ac");
			choiceposition=1;
			break;
		case R.id.tv_more:
			MyApp.getmInstance().ShowToast("\u0221\ufffd\ufffd");
			choiceposition=2;
			// Dismisses without calling mCallBack; the recorded 2 is delivered only if the same
			// dialog is shown again and OK is pressed.
			dismiss();
			break;	

		default:
			break;
		}
	}

	public interface OnOkListener {
		void onOkClick(int choiceposition);
	}

}
