/*
 * Final step of registration or password recovery. It reads the mode, user type, account name and
 * verification code from the launching Intent, shows two password fields, and on the next button
 * checks that both are filled and equal. For registration, setpwdThread submits the password,
 * authorizes with the returned uid and stores the account and token data on MyApp. For recovery,
 * ResetPwdThread submits the new password with the code. Both worker threads report only through
 * integer message codes posted to myHandle or resetHandle, which update dialogs and start the next
 * screen on the main thread.
 */
package com.nordezo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.nordezo.bean.TokenCode;
import com.nordezo.bean.UidCode;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;

/**
 * 设置密码
 * 
 */
public class SetPassWordActivity extends BaseActivity implements
		View.OnClickListener {

	private CheckBox ck1;
	private RadioButton radio1, radio2;
	private Button btn_next;// 下一步
	private EditText et_pwd;
	private EditText et_pwd_again;
	private View view;
	private LinearLayout ll_pwd, ll_tv;
	private TextView tv_hint2, tv_hint3;
	private ImageView img_pwd;
	/**
	 * Mode flag set in getIntentInfo; 1 selects the registration hints and setpwdThread, any other
	 * value selects the reset hints and ResetPwdThread.
	 */
	private int type = 1;// 1为注册 其他为找回密码
	/**
	 * Passed unchanged to InterFace.doStep1ForGet; defaults to 1 when the Intent carries no
	 * usertype extra.
	 */
	private int usertype = 1;// 用户类型
	/**
	 * username and code come from the Intent and are sent with the password by both worker
	 * threads; they stay null if those extras are missing.
	 */
	private String username;
	private String code;
	private LoadingDialog loadingdialog;
	private InfoDialog infoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_register);
		// getIntentInfo must run before initView, because initView picks hints and visibility from
		// type.
		getIntentInfo();
		initView();
		initListener();
	}

	private void getIntentInfo() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
		usertype = intent.getIntExtra("usertype", 1);
		username = intent.getStringExtra("username");
		code = intent.getStringExtra("code");

	}

	private void initView() {
		setTitleRid(R.string.title_set_pwd);
		loadingdialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		radio1 = (RadioButton) findViewById(R.id.radio_btn01);
		radio2 = (RadioButton) findViewById(R.id.radio_btn02);
		// The radio buttons and check box belong to the shared layout and are hidden on this
		// screen.
		radio1.setVisibility(View.GONE);
		radio2.setVisibility(View.GONE);
		ck1 = (CheckBox) findViewById(R.id.check);
		ck1.setVisibility(View.GONE);
		// The layout is shared with registration, so the username field is reused as the first
		// password field and switched to password input; the phone icon below is swapped for a
		// password icon.
		et_pwd = (EditText) findViewById(R.id.et_username);
		et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_pwd_again = (EditText) findViewById(R.id.et_password);
		et_pwd_again.setVisibility(View.VISIBLE);
		btn_next = (Button) findViewById(R.id.btn_next);
		view = findViewById(R.id.view);
		view.setVisibility(View.VISIBLE);
		ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
		ll_pwd.setVisibility(View.VISIBLE);
		ll_tv = (LinearLayout) findViewById(R.id.ll_tv);
		img_pwd = (ImageView) findViewById(R.id.img_phone);
		img_pwd.setImageResource(R.drawable.password);
		tv_hint2 = (TextView) findViewById(R.id.tv_hint2);
		tv_hint3 = (TextView) findViewById(R.id.tv_hint3);
		if (type == 1) {// 注册
			ll_tv.setVisibility(View.GONE);
			tv_hint2.setVisibility(View.GONE);
			et_pwd.setHint(getResources().getString(R.string.login_pwd_hint));
			et_pwd_again.setHint(getResources().getString(
					R.string.login_repwd_hint));
		} else {
			// Reset mode shows the ll_tv block and puts the reset hint text into tv_hint3.
			ll_tv.setVisibility(View.VISIBLE);
			tv_hint2.setVisibility(View.GONE);
			tv_hint2.setTextColor(getResources().getColor(R.color.color_yellow));
			tv_hint2.setTextSize(20);
			tv_hint3
					.setText(getResources().getString(R.string.reset_pwd_hint));
			et_pwd.setHint(getResources().getString(R.string.new_pwd_hint));
			et_pwd_again.setHint(getResources().getString(
					R.string.new_repwd_hint));
		}

	}

	/**
	 * Created during construction on the main thread, so messages posted by setpwdThread are
	 * handled on the UI thread. Codes: 0 shows loading, 1 dismisses it with a success toast, 11
	 * opens BasicDataActivity, -1 shows the server message carried in msg.obj, -2 shows a generic
	 * failure text when no result came back.
	 */
	private Handler myHandle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Intent intent;
			switch (msg.what) {
			// Sent right after the first registration call succeeds, before authorization, so the
			// authorize call runs with the loading dialog already closed.
			case 1:// 注册成功并登陆
				loadingdialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.register_success));
				break;
			case 11:
				intent = new Intent(SetPassWordActivity.this,
						BasicDataActivity.class);
				startActivity(intent);
				break;
			case 0:
				loadingdialog.show();
				break;
			case -1:
				loadingdialog.dismiss();
				// show() is skipped when the dialog is already up, so repeated failures only
				// replace its text; the OK listener is cleared each time.
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				String info = (String) msg.obj;
				infoDialog.showText(info);
				infoDialog.setOkClickListenr(null);
				break;
			case -2:
				loadingdialog.dismiss();
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				infoDialog.showText(getResources().getString(R.string.no_faile));
				infoDialog.setOkClickListenr(null);
				break;
			}
		};
	};

	/**
	 * Handler for ResetPwdThread using the same 1, -1 and -2 codes; unlike myHandle it never shows
	 * or dismisses the loading dialog, and success opens LoginActivity.
	 */
	private Handler resetHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent intent;
			switch (msg.what) {
			case 1:// 重置成功
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.find_for_success));
				intent = new Intent(SetPassWordActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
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
			}
		};
	};

	private void initListener() {
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:// 下一步
			String pwd = et_pwd.getText().toString();
			String rePwd = et_pwd_again.getText().toString();
			// An empty box stops here, before the equality check. For example, "abc" and "" give
			// the pwd_dif toast, while "abc" and "abd" pass this check and fail the next one.
			if (pwd.equals("") || rePwd.equals("")) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.pwd_dif));
				return;
			}
			if (!pwd.equals(rePwd)) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.pwd_edit));
				return;
			}
			// At this point both fields are non-empty and equal; each click starts a new thread,
			// so the network calls stay off the UI thread.
			if (type == 1) {// 注册
				new setpwdThread(pwd, rePwd).start();
			} else {// 重置密码
				new ResetPwdThread(pwd, rePwd).start();
			}

			break;
		case R.id.btn_back:// 返回
			finish();
			break;

		default:
			break;
		}

	}

	// 注册：设置密码，然后授权登录
	private class setpwdThread extends Thread {
		private String pwd;
		private String rePwd;

		public setpwdThread(String pwd, String rePwd) {
			this.pwd = pwd;
			this.rePwd = rePwd;
		}

		@Override
		public void run() {
			// Code 0 opens the loading dialog before the blocking call; every path after it ends
			// by posting 11, -1 or -2.
			myHandle.sendEmptyMessage(0);
			// 注册第一步获取uid
			ResultBean result = InterFace.doStep1ForGet(usertype, username,
					code, pwd, rePwd);
			if (result != null) {
				if (result.status == 1) {
					myHandle.sendEmptyMessage(1);
					// The uid parsed from the first response is the input to authorize; nothing is
					// stored on MyApp unless authorize returns status 1.
					UidCode uidcode = ParasJson.ParasUidCode(result);
					ResultBean result1 = InterFace
							.authorize(uidcode.getUid());
					if (result1 != null) {
						if (result1.status == 1) {
							TokenCode tokenCode = ParasJson
									.ParasTokenCode(result1);
							// When token parsing yields null, nothing is stored, yet code 11 still
							// follows and BasicDataActivity opens.
							if (tokenCode != null) {
								// userid is set to the name used for registration, not to a value
								// from the response.
								MyApp.getmInstance().setUserid(username);
								MyApp.getmInstance().setUid(tokenCode.getUid());
								MyApp.getmInstance().setOauth_token(
										tokenCode.getOauth_token());
								MyApp.getmInstance().setOauth_token_secret(
										tokenCode.getOauth_token_secret());
							}
							myHandle.sendEmptyMessage(11);
						} else {
							Message msg = new Message();
							msg.obj = result1.message;
							msg.what = -1;
							myHandle.sendMessage(msg);
						}
					} else {
						myHandle.sendEmptyMessage(-2);
					}
				} else {
					Message msg = new Message();
					msg.obj = result.message;
					msg.what = -1;
					myHandle.sendMessage(msg);
				}
			} else {
				myHandle.sendEmptyMessage(-2);
			}
		}
	}

	/**
	 * 忘记密码，重置密码
	 * 
	 */
	private class ResetPwdThread extends Thread {
		private String pwd;
		private String rePwd;

		public ResetPwdThread(String pwd, String rePwd) {
			this.pwd = pwd;
			this.rePwd = rePwd;
		}

		@Override
		public void run() {
			// Null means no usable response and maps to -2; a status other than 1 forwards the
			// server message as -1.
			ResultBean result = InterFace.SetPasswordBySMS(username, code, pwd,
					rePwd);
			if (result != null) {
				if (result.status == 1) {
					resetHandle.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.obj = result.message;
					msg.what = -1;
					resetHandle.sendMessage(msg);
				}
			} else {
				resetHandle.sendEmptyMessage(-2);
			}
		}
	}

}
