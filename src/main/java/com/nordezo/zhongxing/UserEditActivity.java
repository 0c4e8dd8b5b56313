/*
 * Adds another account and switches to it, reusing the password-change layout with the
 * old-password field as the user name and with the repeat field and ll1 hidden. Once both fields
 * are filled, LoginThread logs in, authorizes the returned uid and keeps the token in tokenCode;
 * code 11 then starts ExitThread, which checks the current account out. On success eHandler clears
 * the old user's data, stores the new user id, uid and tokens in MyApp and starts getDataThread.
 * That thread fetches the profile for dataHandle to save before it opens MainActivity. myHandle
 * handles the loading dialog and every failure along this chain.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordezo.bean.DataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.bean.TokenCode;
import com.nordezo.bean.UidCode;
import com.nordezo.bean.UserBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.LoadingDialog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UserEditActivity extends BaseActivity implements OnClickListener {
	
	private EditText etUser,etPassword,etRepwd;
	private Button btnSure;
	private LoadingDialog loadDialog;
	/**
	 * Written by LoginThread on its worker thread and read later in eHandler; it is always set
	 * before code 11 is sent, so the read follows the write.
	 */
	private TokenCode tokenCode;
	private DataBean data;
	/**
	 * user and password are captured in onClick and reused at the end of the whole chain in
	 * setData, so they hold what was typed at the last tap.
	 */
	private String user;
	private String password;
	private LinearLayout ll1;
	private ImageView img1;
	private Set<UserBean> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_modify_pwd);
		
		this.initView();
	}
	
	private void initView()
	{
		setTitleRid(R.string.str_user_add_title);
		loadDialog = new LoadingDialog(this);
		ll1 = (LinearLayout) this.findViewById(R.id.ll1);
		ll1.setVisibility(View.GONE);
		etUser = (EditText) this.findViewById(R.id.et_old_pwd);
		etUser.setHint(getResources().getString(R.string.user_hint));
		etUser.setInputType(InputType.TYPE_CLASS_TEXT);
		img1 = (ImageView) this.findViewById(R.id.img1);
		img1.setImageResource(R.drawable.phone);
		etPassword = (EditText) this.findViewById(R.id.et_new_pwd);
		etPassword.setHint(getResources().getString(R.string.password_hint));
		etRepwd = (EditText) this.findViewById(R.id.et_new_pwd_again);
		etRepwd.setVisibility(View.GONE);
		btnSure = (Button) this.findViewById(R.id.btn_modify);
		btnSure.setText(getResources().getString(R.string.data_btn));
		this.btnSure.setOnClickListener(this);
		// The saved account set from MyApp; setData adds to it and writes it back.
		users = MyApp.getmInstance().getUser_2();
	}

	@Override
	public void onClick(View v) {
		
		user = etUser.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		if (user == null || user.equals("")) {
			MyApp.getmInstance().ShowToast(
					getResources().getString(R.string.null_user));
		} else if (password == null || password.equals("")) {
			MyApp.getmInstance().ShowToast(
					getResources().getString(R.string.null_pwd));
		}else{
			// The third argument 1 reaches InterFace.doLogin as the string "1".
			new LoginThread(user,password,1).start();
		}
		
	}
	
	private Handler myHandle = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
			case 0:
				loadDialog.show();
				break;
			case -1:
				loadDialog.dismiss();
				MyApp.getmInstance().ShowToast((String)msg.obj);
				break;
			case -2:
				loadDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.no_faile));
				break;
			// Reached only after both login and authorize succeed and a token was parsed.
			case 11:
				// authorized: log the current account out before switching
				new ExitThread().start();
				break;
			}
			
		}
		
	};
	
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
			myHandle.sendEmptyMessage(0);
			ResultBean result = InterFace.doLogin(username, password,
					remember + "");
			if (result != null) {
				if (result.status == 1) {
					myHandle.sendEmptyMessage(1);
					UidCode uidcode = ParasJson.ParasUidCode(result);
					ResultBean result2 = InterFace.authorize(uidcode.getUid());
					if (result2 != null) {
						if (result2.status == 1) {
							tokenCode = ParasJson
									.ParasTokenCode(result2);
							// If the token cannot be parsed no message follows, so the chain stops
							// here.
							if (null != tokenCode) {
								myHandle.sendEmptyMessage(11);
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
	
	private class ExitThread extends Thread {
		
		@Override
		public void run() {
			ResultBean result = InterFace.CheckOut();
			if (result != null && result.status == 1) {
				// Success goes to eHandler, while failures reuse myHandle's -1 and -2 cases, which
				// dismiss the loading dialog.
				eHandler.sendEmptyMessage(1);
			} else if (result != null) {
				Message msg = new Message();
				msg.obj = result.message;
				msg.what = -1;
				myHandle.sendMessage(msg);
			} else {
				myHandle.sendEmptyMessage(-2);
			}
		}

	}

	private Handler eHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
                // Clears the data kept for the previous user id before the new user's id, uid and
                // tokens replace it; getDataThread must start after setUid because it reads the
                // uid from MyApp.
                MyApp.getmInstance().clean(MyApp.getmInstance().getUserid());
				MyApp.getmInstance().setUserid(user);
				MyApp.getmInstance().setUid(tokenCode.getUid());
				MyApp.getmInstance().setOauth_token(tokenCode.getOauth_token());
				MyApp.getmInstance().setOauth_token_secret(
						tokenCode.getOauth_token_secret());
				new getDataThread().start();
				break;
			}
		};
	};
	
	private class getDataThread extends Thread {
		@Override
		public void run() {

			try {

				ResultBean result = InterFace.getProFile(MyApp
						.getmInstance().getUid());
				if (result != null) {
					if (result.status == 1) {
						DataBean dataBean = ParasJson
								.ParasProfile(result);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = dataBean;
						dataHandle.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = -1;
						msg.obj = result.message;
						myHandle.sendMessage(msg);
					}
				} else {
					myHandle.sendEmptyMessage(-2);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}
	
	private Handler dataHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				loadDialog.dismiss();
				data = (DataBean) msg.obj;
				setData();
				Intent intent = new Intent(UserEditActivity.this,
						MainActivity.class);
				startActivity(intent);
				break;
			}
		};

	};
	
	private void setData() {
		String uname;
		// Falls back to the login name when the profile has no uname.
		if (data.uname == null) {
			uname = data.login;
		} else {
			uname = data.uname;
		}
		Boolean isGrade = true;
		// Only a grade of exactly "0" clears the grade flag; for example "2" keeps it true.
		if (data.grade.equals("0")) {
			isGrade = false;
		}
		MyApp.getmInstance().setUname(uname);
		MyApp.getmInstance().setGrade(isGrade);
		MyApp.getmInstance().setIcon_url(data.avatar_big);
		UserBean item = new UserBean();
		item.setUname(uname);
		item.setPassword(password);
		item.setUsername(user);
		item.setIconurl(data.avatar_big);
		// Usernames of saved accounts are gathered so duplicates are found by name, not by
		// UserBean identity. With saved names {"a","b"}, adding "b" shows str_user_add_bofore and
		// leaves the set unchanged, while adding "c" puts it in the set and saves the set.
		Set<String> set = new HashSet<String>();
		for(Iterator<UserBean> it = users.iterator();it.hasNext();)
		{
			// This local user shadows the String field user only inside the loop; the remeberMe
			// call below uses the field.
			UserBean user = it.next();
			set.add(user.getUsername());
		}
		if(!set.contains(item.getUsername())){
			users.add(item);
			MyApp.getmInstance().remberUser(users);
		}else{
			MyApp.getmInstance()
			.ShowToast(getResources().getString(R.string.str_user_add_bofore));
		}
		// Runs whether or not the account was new, so the entered credentials are remembered
		// either way.
		MyApp.getmInstance().remeberMe(user, password);
	}

}
