/*
 * Drives a two-step password recovery screen that reuses the registration layout with one input
 * field. The radio buttons choose phone (checkId 1) or email (checkId 2) and reset to step 1.
 * Pressing next in step 1 starts sendMobileVerifyThread with the typed value, which calls the
 * matching server method off the UI thread and reports back through mHandle. A phone success turns
 * the same field into code entry (step 2), and next then forwards the code and the saved phone to
 * SetPassWordActivity. An email success opens FindForEmailActivity instead. The click handlers,
 * the worker thread and the handler all share step, checkId and phone.
 */
package com.nordezo.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordezo.bean.ResultBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.widget.InfoDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;

public class FindpwdActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_tv;
	private RadioButton rbtn_phone, rbtn_email;
	private TextView tv_hint2, tv_hint3, tv_send;
	private Button btn_next;
	private EditText et_user;
	private CheckBox check;
	private ImageView img;

	/**
	 * Holds the account typed in step 1, with spaces removed. It must outlive step 1 because the
	 * field is cleared for the code, and it is the value the resend link and SetPassWordActivity
	 * receive.
	 */
	private String phone;
	private InfoDialog infoDialog;
	/**
	 * 1 while the field holds the phone or email, 2 once a phone code has been sent. Only the
	 * handler's case 1 sets it to 2, and either radio button puts it back to 1.
	 */
	private int step = 1;
	/**
	 * 1 for phone, 2 for email. The worker thread reads it when it runs, so this value decides
	 * which server call is made.
	 */
	private int checkId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_register);

		initView();
		initListener();

	}

	private void initView() {
		setTitleRid(R.string.title_find_pwd);

		infoDialog = new InfoDialog(this);

		ll_tv = (LinearLayout) findViewById(R.id.ll_tv);
		// The resend link row stays hidden until a code has been sent.
		ll_tv.setVisibility(View.GONE);;
		rbtn_phone = (RadioButton) findViewById(R.id.radio_btn01);

		rbtn_phone.setText(getResources().getString(R.string.find_for_phone));
		rbtn_email = (RadioButton) findViewById(R.id.radio_btn02);
		rbtn_email.setText(getResources().getString(R.string.find_for_email));
		tv_hint2 = (TextView) findViewById(R.id.tv_hint2);
		tv_hint2.setText(getResources().getString(R.string.find_pwd_hint1));
		tv_hint3 = (TextView) findViewById(R.id.tv_hint3);
		tv_hint3.setText(getResources().getString(R.string.find_pwd_hint2));
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setText(getResources().getString(R.string.send_code_again));
		tv_send.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		img = (ImageView) findViewById(R.id.img_phone);
		et_user = (EditText) findViewById(R.id.et_username);
		// Phone mode is the default, so the field starts numeric and capped at 11 characters.
		et_user.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_user.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		btn_next = (Button) findViewById(R.id.btn_next);
		check = (CheckBox) findViewById(R.id.check);
		check.setVisibility(View.GONE);
	}

	private void initListener() {
		rbtn_phone.setOnClickListener(this);
		rbtn_email.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_btn01:
			step = 1;
			checkId = 1;
			et_user.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_user.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			et_user.setText("");
			et_user.setInputType(InputType.TYPE_CLASS_PHONE);
			ll_tv.setVisibility(View.GONE);
			tv_hint2.setText(getResources().getString(R.string.find_pwd_hint3));
			img.setImageResource(R.drawable.phone);
			et_user.setHint(getResources().getString(R.string.find_pwd_hint4));
			break;
		case R.id.radio_btn02:
			step = 1;
			checkId = 2;
			et_user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			et_user.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
			et_user.setText("");
			ll_tv.setVisibility(View.GONE);
			tv_hint2.setText(getResources().getString(R.string.find_pwd_hint5));
			img.setImageResource(R.drawable.email);
			et_user.setHint(getResources().getString(R.string.find_pwd_hint6));
			break;
		case R.id.tv_send:
			// The link row is visible only after gotoStep2, so phone already holds the value that
			// was sent in step 1.
			new sendMobileVerifyThread(phone).start();
			break;
		case R.id.btn_next:
			gotoNext();
			break;

		default:
			break;
		}
	}

	private void gotoNext() {
		if (step == 1) {
			// Spaces are stripped, so input of only spaces counts as empty and shows the phone or
			// email prompt instead of calling the server.
			phone = et_user.getText().toString().replaceAll(" ", "");
			if (!phone.equals("")) {
				new sendMobileVerifyThread(phone).start();
			} else {
				if (checkId == 1) {
					MyApp.getmInstance().ShowToast(getResources().getString(R.string.edit_phone));
				} else {
					MyApp.getmInstance().ShowToast(getResources().getString(R.string.edit_email));
				}
			}
		} else {
			// In step 2 the same field holds the code, and it keeps whatever input type and length
			// limit the selected mode set.
			String code1 = et_user.getText().toString().replaceAll(" ", "");
			if (!code1.equals("")) {
				// 验证码由服务器在重置密码时校验
				Intent intent = new Intent(this, SetPassWordActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("code", code1);
				intent.putExtra("username", phone);
				startActivity(intent);
			} else {
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.edit_code));
			}
		}

	}

	private void gotoStep2() {
		et_user.setText("");
		ll_tv.setVisibility(View.VISIBLE);
		et_user.setHint(getResources().getString(R.string.find_pwd_hint7));
		tv_hint2.setText(getResources().getString(R.string.find_pwd_hint8));
	}
	
	/**
	 * Runs on the main thread and turns the worker's message codes into UI changes: -2 means no
	 * response, -1 means a server refusal with its text in obj, 1 means the phone code was sent,
	 * and 11 means the email request was accepted.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -2:
				// show() is skipped when the dialog is already open, so a second failure only
				// replaces its text.
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				infoDialog.showText(getResources().getString(R.string.no_faile));
				infoDialog.setOkClickListenr(null);
				break;
			case -1:
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				String info = (String) msg.obj;
				infoDialog.showText(info);
				infoDialog.setOkClickListenr(null);
				break;
			case 11:
				// 通过邮箱找回
				Intent intent = new Intent(FindpwdActivity.this, FindForEmailActivity.class);
				intent.putExtra("email", phone);
				startActivity(intent);
				break;
			case 1:
				// Switching to step 2 here rather than in gotoNext means the field is repurposed
				// only after the server has accepted the send.
				step = 2;
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.find_for_code));
				gotoStep2();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Keeps its own copy of the account given at construction, so later edits to the field do not
	 * change what is sent. checkId, by contrast, is read live from the activity.
	 */
	private class sendMobileVerifyThread extends Thread {
		String phone;

		public sendMobileVerifyThread(String phone) {
			super();
			this.phone = phone;
		}

		@Override
		public void run() {
			ResultBean result = null;
			if (checkId == 1) {
				result = InterFace.sendMobileVerify(phone);
			} else {
				result = InterFace.resetPasswordByEmail(phone);
			}
			// A null result means the call itself failed. That case is reported apart from a
			// refusal that carries a message.
			if (result != null) {
				if (result.status == 1) {
					if (checkId == 1) {
						mHandle.sendEmptyMessage(1);
					} else {
						mHandle.sendEmptyMessage(11);
					}
				} else {
					Message msg = new Message();
					msg.obj = result.message;
					msg.what = -1;
					mHandle.sendMessage(msg);
				}
			} else {
				// 服务器访问失败
				mHandle.sendEmptyMessage(-2);
			}
		}
	}
}
