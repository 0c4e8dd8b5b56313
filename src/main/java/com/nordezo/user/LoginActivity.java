/*
 * Login screen that checks for a non-empty user name and password, then runs a background thread
 * that logs in, exchanges the returned uid for an OAuth token and secret, and stores them in
 * MyApp. The thread reaches the UI only through myHandle: 0 shows the loading dialog, -1 shows the
 * server's message, -2 a generic failure, and 11 completes the login. On 11 the credentials are
 * remembered, folders are created and MainActivity replaces this screen.
 */
package com.nordezo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.nordezo.bean.ResultBean;
import com.nordezo.bean.TokenCode;
import com.nordezo.bean.UidCode;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.MainActivity;
import com.nordezo.zhongxing.R;

/**
 * 登录：账号密码登录，找回密码，注册
 */
public class LoginActivity extends Activity implements OnClickListener {

	private EditText etUser, etPassword;
	private LoadingDialog loadDialog;
	/**
	 * Set by onClick and read by the handler on success, so the remembered credentials are those
	 * of the latest button press.
	 */
	private String user, password;
	/**
	 * Time of the last back press that showed the exit hint; zero means none yet.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Config.init(this);
		loadDialog = new LoadingDialog(this);
		etUser = (EditText) findViewById(R.id.et_user);
		etPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_find1).setOnClickListener(this);
		findViewById(R.id.tv_register1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Both fields are trimmed, so input of only spaces counts as empty.
			user = etUser.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			if (user.equals("")) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.null_user));
			} else if (password.equals("")) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.null_pwd));
			} else {
				// Every valid press starts a new thread; the remember flag here is 1 and is sent
				// as the string "1".
				new LoginThread(user, password, 1).start();
			}
			break;
		case R.id.tv_find1:
			startActivity(new Intent(this, FindpwdActivity.class));
			break;
		case R.id.tv_register1:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	// 再按一次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms finishes the activity; a slower one shows the
			// hint again and restarts the window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.app_double_exite));
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is consumed in both cases, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created with the activity on the main thread, so messages sent from LoginThread are handled
	 * there and may touch the dialog and views.
	 */
	private Handler myHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadDialog.show();
				break;
			case -1:
				loadDialog.dismiss();
				MyApp.getmInstance().ShowToast((String) msg.obj);
				break;
			case -2:
				loadDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.no_faile_login));
				break;
			case 11:// 获取token成功
				loadDialog.dismiss();
				// Uses the fields captured by onClick, not the thread's own copies.
				MyApp.getmInstance().remeberMe(user, password);
				// 创建文件夹
				MyApp.getmInstance().setFile();
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so back from MainActivity does not return
				// here.
				finish();
				break;
			}
		}

	};

	/**
	 * Runs two chained calls: doLogin, then authorize with the uid parsed from the first result. A
	 * null result from either call, or a null token, sends -2; a status other than 1 sends -1 with
	 * that result's message.
	 */
	private class LoginThread extends Thread {
		String username, password;
		int remember;

		public LoginThread(String username, String password, int remember) {
			super();
			this.username = username;
			this.password = password;
			this.remember = remember;
		}

		@Override
		public void run() {
			// Sent first so the dialog is requested before the network calls begin.
			myHandle.sendEmptyMessage(0);
			ResultBean result = InterFace.doLogin(username, password,
					remember + "");
			if (result != null) {
				if (result.status == 1) {
					UidCode uidcode = ParasJson.ParasUidCode(result);
					ResultBean result2 = InterFace.authorize(uidcode.getUid());
					if (result2 != null) {
						if (result2.status == 1) {
							TokenCode code = ParasJson.ParasTokenCode(result2);
							if (code != null) {
								// The typed username, uid, token and secret are stored before
								// message 11, so MainActivity finds them when it starts.
								MyApp.getmInstance().setUserid(username);
								MyApp.getmInstance().setUid(code.getUid());
								MyApp.getmInstance().setOauth_token(
										code.getOauth_token());
								MyApp.getmInstance().setOauth_token_secret(
										code.getOauth_token_secret());
								myHandle.sendEmptyMessage(11);
							} else {
								myHandle.sendEmptyMessage(-2);
							}
						} else {
							Message msg = new Message();
							msg.obj = result2.message;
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

}
