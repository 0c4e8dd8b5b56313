/*
 * A message dialog with one text line and two buttons whose labels, visibility, backgrounds and
 * handlers are reconfigured by the show* methods. showText and showTextColor call show() first
 * when needed, which runs onCreate and binds the views before the text is set. The other
 * configurators touch the views directly, so they must run after the dialog has been created.
 * Until reconfigured, both buttons just dismiss.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

public class InfoDialog extends Dialog {

	private Context context;	
	private TextView tvInfo;
	private TextView tvCancel;
	private TextView tvOk;

	public InfoDialog(Context context) {
		super(context, R.style.myDialog);
		this.context = context;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_info);
		init();
		setWidows();
	}

	private void init() {
		tvInfo = (TextView) findViewById(R.id.tv_info);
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
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}
	
	/**
	 * Calling show() first matters on first use, because tvInfo stays null until onCreate runs.
	 */
	public void showText(String str){
		if(!isShowing()){
			show();
		}
		tvInfo.setText(str);
	}
	
	public void showTextColor(String str){
		if(!isShowing()){
			show();
		}
		tvInfo.setText(str);
		// The colour persists for later showText calls on the same instance, since showText does
		// not reset it.
		tvInfo.setTextColor(context.getResources().getColor(R.color.menu_str_title_color));
	}
	
	/**
	 * The supplied listener goes onto the cancel button, while OK keeps its previous handler. With
	 * isShow false the cancel button is hidden and OK switches to the single-button background.
	 */
	public void showCancel(boolean isShow, View.OnClickListener okClick){
		tvCancel.setText(context.getResources().getString(R.string.str_cancel));
		tvOk.setText(context.getResources().getString(R.string.str_ok));
		if(isShow){
			tvCancel.setVisibility(View.VISIBLE);
			tvCancel.setOnClickListener(okClick);
			tvOk.setBackgroundResource(R.drawable.selector_dialog_btn_right);
		}else{
			tvCancel.setVisibility(View.GONE);
			tvOk.setBackgroundResource(R.drawable.selector_dialog_btn);
		}
	}
	
	/**
	 * Unlike showCancel, cancel here only dismisses and the listener is attached to OK. When
	 * isShow is false, neither handler changes.
	 */
	public void showCancelClick(boolean isShow, View.OnClickListener okClick){
		tvCancel.setText(context.getResources().getString(R.string.str_cancel));
		tvOk.setText(context.getResources().getString(R.string.str_ok));
		if(isShow){
			tvCancel.setVisibility(View.VISIBLE);
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();					
				}
			});
			tvOk.setBackgroundResource(R.drawable.selector_dialog_btn_right);
			tvOk.setOnClickListener(okClick);
		}else{
			tvCancel.setVisibility(View.GONE);
			tvOk.setBackgroundResource(R.drawable.selector_dialog_btn);
		}
	}
	
	/**
	 * Always shows both buttons; cancel dismisses, while OK runs the given listener and does not
	 * dismiss by itself.
	 */
	public void showUpdata(View.OnClickListener okClick){
		tvCancel.setText(context.getResources().getString(R.string.version_later_on));
		tvOk.setText(context.getResources().getString(R.string.version_immediately));
		tvCancel.setVisibility(View.VISIBLE);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();					
			}
		});
		tvOk.setBackgroundResource(R.drawable.selector_dialog_btn_right);
		tvOk.setOnClickListener(okClick);
	}

	/**
	 * Labels are reset even when okClick is null, in which case OK keeps its dismiss handler.
	 */
	public void setOkClickListenr(View.OnClickListener okClick) {
		tvCancel.setText(context.getResources().getString(R.string.str_cancel));
		tvOk.setText(context.getResources().getString(R.string.str_ok));
		if (okClick != null) {
			tvOk.setOnClickListener(okClick);
		}
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth() * 3 / 4;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

}
