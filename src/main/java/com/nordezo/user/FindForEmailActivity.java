/*
 * Shows a single confirmation line made of two string resources around the address from the
 * "email" intent extra.
 */
package com.nordezo.user;

import android.os.Bundle;
import android.widget.TextView;

import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;

public class FindForEmailActivity extends BaseActivity  {

	private TextView tv_success;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_find_pwd_email);
		getIntentInfo();
		initView();
	}

	private void getIntentInfo() {
		email = getIntent().getStringExtra("email");
	}

	private void initView() {
		tv_success = (TextView) findViewById(R.id.tv_email);
		// A missing extra is concatenated as the text "null".
		tv_success.setText(getResources().getString(R.string.find_for_email_tv1) + email +getResources().getString(R.string.find_for_email_tv2) );
	}


}
