/*
 * Runs a two-step sign-up. In step 1 the user gives a phone number or email, which is checked for
 * availability before the server is asked to send a code; in step 2 the code is taken and
 * everything is passed to SetPassWordActivity. The radio buttons reset the form to step 1 and
 * switch checkId and the input rules between phone (digits, 11 chars) and email (text, 30 chars).
 * A worker thread chains the availability check and the send request, posting to mHandle, whose
 * success branch calls toStep2. One EditText holds the account in step 1 and the code in step 2,
 * so username is captured before the switch.
 */
package com.nordezo.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordezo.bean.ResultBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.service.SmsContent;
import com.nordezo.widget.InfoDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;

/*
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private CheckBox ck_agreement;

	private RadioButton rbtn_phone, rbtn_email;

	private EditText et_username;

	private ImageView img_phone;

	private TextView tv_hint;

	private Button btn_next;

	private InfoDialog infoDialog;

	// 用于获取输入框信息
	private String username;

	// 记录当前是在哪一步
	private int step = 1;

	// 1代表手机注册，2代表邮箱注册
	private int checkId = 1;

	// 是否同意协议
	private boolean isAgree = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_register);
		initView();
		initListener();
	}

	private void initView() {
		setTitleRid(R.string.register_title);
		infoDialog = new InfoDialog(this);
		rbtn_phone = (RadioButton) findViewById(R.id.radio_btn01);
		rbtn_email = (RadioButton) findViewById(R.id.radio_btn02);
		et_username = (EditText) findViewById(R.id.et_username);
		// Phone mode is the starting state, matching checkId 1 and the phone icon.
		et_username.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		ck_agreement = (CheckBox) findViewById(R.id.check);
		btn_next = (Button) findViewById(R.id.btn_next);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		img_phone.setImageResource(R.drawable.phone);
		tv_hint = (TextView) findViewById(R.id.tv_hint);

	}

	private void initListener() {
		rbtn_phone.setOnClickListener(this);
		rbtn_email.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		ck_agreement.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isAgree = isChecked;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching mode always returns to step 1 and clears the field, so a half-entered code is
		// discarded.
		case R.id.radio_btn01:
			step = 1;
			checkId = 1;
			tv_hint.setText("");
			et_username.setText("");
			ck_agreement.setVisibility(View.VISIBLE);
			et_username.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_username
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							11) });
			et_username.setHint(R.string.phone_hint);
			img_phone.setImageResource(R.drawable.phone);
			break;
		case R.id.radio_btn02:
			step = 1;
			checkId = 2;
			tv_hint.setText("");
			et_username.setText("");
			ck_agreement.setVisibility(View.VISIBLE);
			et_username.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			et_username
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							30) });
			et_username.setHint(R.string.email_hint);
			img_phone.setImageResource(R.drawable.email);
			break;
		case R.id.btn_next:
			if (step == 1) {
				// Spaces are stripped, so "138 0000 0000" becomes an 11-digit string that passes
				// the length check.
				username = et_username.getText().toString().replaceAll(" ", "");
				if (username.equals("")) {
					if (checkId == 1) {
						MyApp.getmInstance().ShowToast(
								getResources().getString(R.string.edit_phone));
					} else {
						MyApp.getmInstance().ShowToast(
								getResources().getString(R.string.edit_email));
					}
				} else {
					// The length filter caps phone input at 11 characters and this rejects fewer,
					// so only exactly 11 passes; emails get no local format check.
					if (checkId == 1 && username.length() < 11) {
						MyApp.getmInstance()
								.ShowToast(
										getResources().getString(
												R.string.str_for_phone_right));
						break;
					}
					if (!isAgree) {
						MyApp.getmInstance().ShowToast(
								getResources().getString(
										R.string.agreement_true));
						break;
					}
					// Reached only with a non-empty account, a full-length phone number where
					// required, and agreement set.
					new sendMobileVerifyThread(username).start();
				}
				break;
			} else if (step == 2) {
				String code = et_username.getText().toString()
						.replaceAll(" ", "");
				// The code is not checked locally; any non-empty value is forwarded with type 1,
				// checkId as usertype, and the account from step 1.
				if (!code.equals("")) {
					// 验证码由服务器在注册时校验
					Intent intent = new Intent(RegisterActivity.this,
							SetPassWordActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("usertype", checkId);
					intent.putExtra("username", username);
					intent.putExtra("code", code);
					startActivity(intent);
				} else {
					MyApp.getmInstance().ShowToast(
							getResources().getString(R.string.edit_code));
				}
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/*
	 * 处理验证码请求结果的Handler
	 */
	private Handler mHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
			// -1 shows the server message string carried in msg.obj; -2 is sent when a request
			// returned null.
			case -1:
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				String info = (String) msg.obj;
				infoDialog.showText(info);
				infoDialog.setOkClickListenr(null);
				break;
			case -2:
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				infoDialog.showText(getResources().getString(R.string.no_faile));
				infoDialog.setOkClickListenr(null);
				break;
			// On success the shared field is switched into code-entry mode.
			case 1:
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.find_for_code));
				toStep2();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 检查账号是否可用，然后请求服务接口发送验证码
	 */
	private class sendMobileVerifyThread extends Thread {
		String info;

		public sendMobileVerifyThread(String info) {
			this.info = info;
		}

		@Override
		public void run() {
			mHandle.sendEmptyMessage(0);
			ResultBean result = null;
			// checkId is read on this thread; a code is requested only after the account check
			// returns status 1.
			if (checkId == 1) {
				result = InterFace.isMobileAvailable(info);
			} else {
				result = InterFace.isEmailAvailable(info);
			}
			// A null result from either call is reported as -2; a status other than 1 is reported
			// as -1 with that result's message.
			if (result != null) {
				if (result.status == 1) {
					ResultBean result2 = null;
					if (checkId == 1) {
						result2 = InterFace.sendMobileVerify(info);
					} else {
						result2 = InterFace.sendEmailVerify(info);
					}
					if (result2 != null) {
						if (result2.status == 1) {
							mHandle.sendEmptyMessage(1);
						} else {
							Message msg = new Message();
							msg.obj = result2.message;
							msg.what = -1;
							mHandle.sendMessage(msg);
						}
					} else {
						mHandle.sendEmptyMessage(-2);
					}
				} else {
					Message msg = new Message();
					msg.obj = result.message;
					msg.what = -1;
					mHandle.sendMessage(msg);
				}
			} else {
				mHandle.sendEmptyMessage(-2);
			}
		}

	}

	/**
	 * 转换到输入验证码步骤
	 */
	private void toStep2() {
		step = 2;
		et_username.setText("");
		// Only the input type changes; the length filter stays as set for the mode, so in phone
		// mode the code is still capped at 11 characters.
		et_username.setInputType(InputType.TYPE_CLASS_TEXT);
		et_username.setHint(R.string.code_hint);
		ck_agreement.setVisibility(View.GONE);
		img_phone.setImageResource(R.drawable.password);
		// The hint wraps the account between two resource strings, with the pair chosen by mode.
		if (checkId == 1) {
			tv_hint.setText(getResources().getString(R.string.register_str1)
					+ username
					+ getResources().getString(R.string.register_str2));
		} else {
			tv_hint.setText(getResources().getString(R.string.register_str3)
					+ username
					+ getResources().getString(R.string.register_str4));
		}

		// 设置一个监听，当短信到来时会填充EditText，注册Observer进入监听
		SmsContent content = new SmsContent(this, new Handler(), et_username);
		// The observer is registered on this URI with notifyForDescendants true, so changes to any
		// row under it reach it; it gets the field and a Handler on the main thread.
		Uri uri = Uri.parse("content://sms/");
		this.getContentResolver().registerContentObserver(uri, true, content);
	}
	
}
