/*
 * A width-limited dialog for editing one text value. The caller builds it with an onOkListern,
 * shows it, then calls setTextInfos or setTextPhone to fill the label, hint and text and to wire
 * the OK button. Views are looked up only in onCreate, so those setters must run after show(). OK
 * removes spaces, then either reports (id, text) to the listener or shows an inline hint. It never
 * dismisses, so closing after a valid entry is left to the listener; cancel or a touch outside
 * closes it.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

public class EditDialog extends Dialog {

	private Context context;	
	private EditText etInfos;
	private TextView tvCancel;
	private TextView tvOk;
	private TextView tvHint;
	private TextView tvInfo;
	private onOkListern myOkListern;

	public EditDialog(Context context, onOkListern myOkListern) {
		super(context, R.style.myDialog);
		this.myOkListern = myOkListern;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit);
		init();
		setWidows();
	}

	private void init() {
		etInfos = (EditText) findViewById(R.id.et_num);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		tvHint.setVisibility(View.GONE);
		tvInfo = (TextView) findViewById(R.id.tv_infos);
		tvOk = (TextView) findViewById(R.id.tv_ok);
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
	 * Plain text mode. infos must be non-null, because its length puts the cursor at the end.
	 * Filters are not replaced here, so a length filter set earlier by setTextPhone stays in
	 * force.
	 */
	public void setTextInfos(String titles, String infos, int id) {
		etInfos.setInputType(InputType.TYPE_CLASS_TEXT);
		tvInfo.setText(context.getResources().getString(R.string.str_select)+ titles);
		etInfos.setHint(context.getResources().getString(R.string.str_input) + titles);
		etInfos.setText(infos);
		etInfos.setSelection(infos.length());
		tvHint.setVisibility(View.GONE);
		tvOk.setOnClickListener(new onOkClick(id, titles));
	}
	
	public void setTextPhone(String titles, String infos, int id) {
		etInfos.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Caps typed input at 11 characters, and the click handler requires at least 11, so only
		// exactly 11 characters pass once spaces are removed.
		InputFilter[] filter = { new InputFilter.LengthFilter(11) };
		etInfos.setFilters(filter);
		tvInfo.setText(context.getResources().getString(R.string.str_select)+ titles);
		etInfos.setHint(context.getResources().getString(R.string.str_input) + titles);
		etInfos.setText(infos);
		etInfos.setSelection(infos.length());
		tvHint.setVisibility(View.GONE);
		tvOk.setOnClickListener(new onOkClickforNumber(id, titles));
	}

	/**
	 * Replaces whatever handler setTextInfos or setTextPhone installed; a null argument keeps the
	 * current one.
	 */
	public void setOkClickListenr(View.OnClickListener okClick) {
		if (okClick != null) {
			tvOk.setOnClickListener(okClick);
		}
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Integer math multiplies before dividing: a 1080 px wide display gives 1080*3/4 = 810 px.
		lp.width = display.getWidth() * 3 / 4;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	private class onOkClick implements View.OnClickListener {
		int id;
		String titles;

		public onOkClick(int id, String titles) {
			super();
			this.id = id;
			this.titles = titles;
		}

		@Override
		public void onClick(View v) {
			// replaceAll removes every space, so input made only of spaces becomes empty and takes
			// the hint branch.
			String infos = etInfos.getText().toString().replaceAll(" ", "");
			if(!infos.equals("")){
				tvHint.setVisibility(View.GONE);
				myOkListern.onOk(id, infos);
			}else{
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(context.getResources().getString(R.string.str_input) + titles);
			}
		}
	}
	
	private class onOkClickforNumber implements View.OnClickListener {
		int id;
		String titles;

		public onOkClickforNumber(int id, String titles) {
			super();
			this.id = id;
			this.titles = titles;
		}

		@Override
		public void onClick(View v) {
			String infos = etInfos.getText().toString().replaceAll(" ", "");
			// Length is measured after spaces are removed, so a 7-digit entry shows the
			// phone-format hint instead of reaching the listener.
			if(infos.length() < 11){
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(context.getResources().getString(R.string.str_for_phone_right));
			}else if(!infos.equals("")){
				tvHint.setVisibility(View.GONE);
				myOkListern.onOk(id, infos);
			}else{
				tvHint.setVisibility(View.VISIBLE);
				tvHint.setText(context.getResources().getString(R.string.str_input) + titles);
			}
		}
	}

	/***
	 * 接口
	 */
	public interface onOkListern {
		public void onOk(int id, String content);
	}

}
