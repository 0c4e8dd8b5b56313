/*
 * Edits a personal signature. The current text arrives in the "Signature" extra and fills the
 * field; the OK button returns the edited text under the "info" extra with RESULT_OK and closes.
 * Leaving through back finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.nordezo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;

public class SignatureActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnOk;
	private EditText etInfos;
	private String signature;//个性签名
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_edit_signature);
		getIntentInfo();//获取传递值
		initView();//加载控件
		initListener();//注册监听
	}
	/**
	 * 获取传递值
	 */
	private void getIntentInfo(){
		Intent intent=getIntent();
		// Null when the caller passes no extra; setText then shows an empty field.
		signature=intent.getStringExtra("Signature");
	}
	private void initView() {
		setTitleRid(R.string.title_sign);//设置标题
		btnOk = (Button) findViewById(R.id.btn_ok);
		etInfos = (EditText) findViewById(R.id.et1);
		etInfos.setText(signature);//显示传递的个性签名信息
	}

	private void initListener() {
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:// 保存个性签名
			// The text is returned as typed, including an empty string; the caller reads it in
			// onActivityResult.
			String infos = etInfos.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("info", infos);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
