/*
 * Lets the user switch between and delete stored accounts. The accounts come from the set MyApp
 * returns and are copied into a list for the adapter, and a footer row opens UserEditActivity.
 * Tapping an account logs out on a worker thread. Then, on the main thread, it clears the current
 * user's data and logs in as the chosen account, which fetches a token and opens MainActivity on
 * success. The tapped position is kept in checkId and read back by both handlers, so it must not
 * change while a switch is under way.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.adapter.UserSettingAdapter;
import com.nordezo.bean.ResultBean;
import com.nordezo.bean.TokenCode;
import com.nordezo.bean.UidCode;
import com.nordezo.bean.UserBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class UserSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		UserSettingAdapter.DelectClick {

	private ListView myLv;

	private ArrayList<UserBean> userLists = new ArrayList<UserBean>();
	/**
	 * The set MyApp returns; delect removes entries from it and writes it back through remberUser.
	 */
	private Set<UserBean> users;// 本地存储用于读取
	private UserSettingAdapter myAdapter;
	private View footView;
	private TextView tvAdd;
	/**
	 * Index into userLists, set on each tap and read both when logging in and when saving the
	 * remembered credentials after a token arrives.
	 */
	private int checkId;// 当前选择切换账号id号
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_setting);
		initView();
		initListener();
	}

	private void initView() {
		setTitleRid(R.string.str_user_change_title);
		loadDialog = new LoadingDialog(this);

		myLv = (ListView) findViewById(R.id.lv_content);
		footView = LayoutInflater.from(this).inflate(
				R.layout.activity_setting_add_bottom, null);
		tvAdd = (TextView) footView.findViewById(R.id.tv_add);
		myLv.addFooterView(footView);
		// userLists holds the same objects as the set, in the set's iteration order, which lets
		// delect look a list entry up in the set.
		users = MyApp.getmInstance().getUser_2();
		Iterator<UserBean> it = users.iterator();
		while (it.hasNext()) {
			UserBean item = it.next();
			userLists.add(item);
		}
		// The current user id is given to the adapter, and an empty string is passed when none is
		// set.
		String s = MyApp.getmInstance().getUserid() == null ? "" : MyApp
				.getmInstance().getUserid();
		myAdapter = new UserSettingAdapter(this, userLists, s, imageLoader, this);
		myLv.setAdapter(myAdapter);

	}

	private void initListener() {
		myLv.setOnItemClickListener(this);
		tvAdd.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer sits at position userLists.size(), so with three accounts a tap on position 3
		// is ignored here.
		if (position < userLists.size()) {
			checkId = position;
			myAdapter.setCheckId(position);
			// The switch continues only if checkout returns status 1. A null result or any other
			// status sends nothing, so the row stays marked but no login starts.
			new ExitThread().start();

		}
	}

	private class ExitThread extends Thread {

		@Override
		public void run() {
			ResultBean result = InterFace.CheckOut();
			if (result != null) {
				if (result.status == 1) {
					eHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * Created on the main thread, so the message from ExitThread is handled there, where it can
	 * read the list and start the login thread.
	 */
	private Handler eHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) // 退出成功
			{
				// Clears data for the outgoing user before the new login overwrites the session
				// values in MyApp.
				MyApp.getmInstance().clean(MyApp.getmInstance().getUserid());
				new LoginThread(userLists.get(checkId).getUsername(), userLists
						.get(checkId).getPassword(), 1).start();
			}
		}

	};

	@Override
	public void onClick(View v) {
		Intent it = new Intent(this, UserEditActivity.class);
		startActivity(it);
	}

	private class LoginThread extends Thread {
		String username;
		String password;
		int remember;

		public LoginThread(String username, String password, int remember) {
			super();
			this.username = username;
			this.password = password;
			this.remember = remember;
		}

		@Override
		public void run() {
			// What 0 shows the loading dialog. The 1 sent after a good login has no case in
			// myHandle, so it changes nothing.
			myHandle.sendEmptyMessage(0);
			ResultBean result = InterFace.doLogin(username, password, remember
					+ "");
			if (result == null) {
				myHandle.sendEmptyMessage(-2);
			} else {
				if (result.status == 1) {
					myHandle.sendEmptyMessage(1);
					UidCode uidcode = ParasJson.ParasUidCode(result);
					ResultBean result2 = InterFace.authorize(uidcode.getUid());
					if (result2 != null) {
						if (result2.status == 1) {
							TokenCode code = ParasJson
									.ParasTokenCode(result2);
							// If the token cannot be parsed, the session fields keep their old
							// values but 11 is still sent.
							if (code != null) {
								MyApp.getmInstance().setUserid(username);
								MyApp.getmInstance().setUid(code.getUid());
								MyApp.getmInstance().setOauth_token(
										code.getOauth_token());
								MyApp.getmInstance().setOauth_token_secret(
										code.getOauth_token_secret());
							}
							myHandle.sendEmptyMessage(11);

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
			}
		}

	}

	private Handler myHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 开始登陆
				loadDialog.show();
				break;
			case -1:// 登陆失败
				loadDialog.dismiss();
				MyApp.getmInstance().ShowToast((String) msg.obj);
				break;
			case -2:// 未获取数据
				loadDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.no_faile));
				break;
			case 11:// 获取token成功
				loadDialog.dismiss();
				// Saves the chosen account's credentials as the remembered login, using checkId on
				// the main thread.
				MyApp.getmInstance().remeberMe(
						userLists.get(checkId).getUsername(),
						userLists.get(checkId).getPassword());// 登陆信息刷新本地存储
				Intent it = new Intent(UserSettingActivity.this,
						MainActivity.class);
				startActivity(it);

				break;

			default:
				break;
			}
		}

	};

	@Override
	public void delect(int position) {

		// The set entry must be removed before the list entry, because afterwards position would
		// point at the next account. The set is then persisted and the adapter refreshed.
		users.remove(userLists.get(position));
		MyApp.getmInstance().remberUser(users);
		userLists.remove(position);
		myAdapter.setData(userLists);
	}

}
