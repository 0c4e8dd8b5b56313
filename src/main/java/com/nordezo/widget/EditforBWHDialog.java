/*
 * Collects three measurements in separate fields and reports them as one slash-separated string.
 * Views are bound in onCreate, where the validating OK handler is also installed, so
 * setOkClickListenr must run after show() to take effect. OK removes spaces from each field and
 * checks them in bust, waist, hip order. It shows a hint for the first empty field and only
 * dismisses and calls the listener when all three are filled.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

public class EditforBWHDialog extends Dialog {

	private Context context;	
	private EditText etBust;
	private EditText etWaist;
	private EditText etHip;
	private TextView tvCancel;
	private TextView tvOk;
	private TextView tvHint;
	private TextView tvInfo;
	private onOkListernForBWH myOkListern;

	
	public EditforBWHDialog(Context context, onOkListernForBWH myOkListern) {
		super(context, R.style.myDialog);
		this.myOkListern = myOkListern;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_for_bwh);
		init();
		setWidows();
	}

	private void init() {
		etBust = (EditText) findViewById(R.id.et_bust);
		etWaist = (EditText) findViewById(R.id.et_waist);
		etHip = (EditText) findViewById(R.id.et_hip);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		tvHint.setVisibility(View.GONE);
		tvInfo = (TextView) findViewById(R.id.tv_infos);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new onOkClick());
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}


	/**
	 * Overrides the validating handler set in init, so a listener supplied here gets no
	 * empty-field checks; null keeps the default.
	 */
	public void setOkClickListenr(View.OnClickListener okClick) {
		if (okClick != null) {
			tvOk.setOnClickListener(okClick);
		}
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Three quarters of display width, e.g. 1080 px gives 810 px.
		lp.width = display.getWidth() * 3 / 4;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	private class onOkClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String bust = etBust.getText().toString().replaceAll(" ", "");
			String waist = etWaist.getText().toString().replaceAll(" ", "");
			String hip = etHip.getText().toString().replaceAll(" ", "");
			
			// Only the first empty field is reported; after it is filled, pressing OK again
			// reveals the next one.
			if(bust.equals("")){
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(context.getResources().getString(R.string.str_input_bust));
			}else if(waist.equals("")){
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(context.getResources().getString(R.string.str_input_waist));
			}else if(hip.equals("")){
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(context.getResources().getString(R.string.str_input_hip));
			}else{
				// The dialog is dismissed before the callback. Fields 90, 70 and 95 produce
				// "90/70/95"; no numeric or unit check is made.
				dismiss();
				myOkListern.onOkclick(bust+"/"+waist+"/"+hip);
			}
		}
	}


	/***
	 * 接口
	 */
	public interface onOkListernForBWH {
		public void onOkclick(String bwh);
	}

}
