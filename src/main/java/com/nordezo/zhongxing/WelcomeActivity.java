/*
 * Splash screen that starts the push and analytics libraries, then after a short timed delay
 * decides where the app goes next. A handler runnable counts ticks up to 3, and then gotoNext
 * routes the user. A first launch or an upgraded version goes to the guide, a user with remembered
 * credentials gets a background auto-login, and anyone else goes to the login screen. The
 * auto-login thread reports back through myHandle on the main thread. A failure falls back to
 * LoginActivity, and a token leads to MainActivity with openType 1.
 */
package com.nordezo.zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.nordezo.bean.ResultBean;
import com.nordezo.bean.TokenCode;
import com.nordezo.bean.UidCode;
import com.nordezo.bean.UserRemberBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {

	private ProgressBar pbar;
	/**
	 * Count of elapsed ticks; reaching 3 ends the countdown.
	 */
	private int progeress = 0;
	private Handler myHandler;// 进度条
	private InfoDialog infoDialog;
	// 页面统计
		private final String mPageName = "WelcomeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
	}

	private void init() {
		// 通知
		JPushInterface.init(getApplicationContext());
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		infoDialog = new InfoDialog(this);
		pbar = (ProgressBar) findViewById(R.id.pbar_loading);
		pbar.setMax(4);
		pbar.setVisibility(View.GONE);
		myHandler = new Handler();
		// The first tick comes after 500 ms and then one per second, at about 0.5 s, 1.5 s and 2.5
		// s, so gotoNext runs roughly 2.5 s after start.
		myHandler.postDelayed(myRunnable, 500);
	}

	@Override
	protected void onResume() {

		super.onResume();
		JPushInterface.resumePush(getApplicationContext());
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the ticks ran out: no guide, login screen or auto-login starts afterwards.
		myHandler.removeCallbacks(myRunnable);
	}

	private void gotoNext() {
		if (MyApp.getmInstance().isFirst()) {
			Intent intent = new Intent(this, GuideActivity.class); // 是否引导
			startActivity(intent);
		} else {
			// An opened version lower than the current one shows the guide again after an upgrade,
			// even when credentials are remembered.
			if (MyApp.getmInstance().getOpenedVersion() < MyApp.getmInstance()
					.getVersion()) {
				Intent intent = new Intent(this, GuideActivity.class); // 新版本引导
				startActivity(intent);
			} else {
				UserRemberBean temp = MyApp.getmInstance().getRemeber();// 保存用户信息
				if (temp != null) { // 已经登陆过则直接登陆
					new LoginThread(temp.getUsername(), temp.getPwd(), 1)
							.start();
				} else {
					Intent it = new Intent(this, LoginActivity.class);
					startActivity(it);
				}
			}
		}
	}

	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			progeress += 1;
			pbar.setProgress(progeress);
			if (progeress == 3) {
				// Clears any pending post before leaving the countdown; in this branch the
				// runnable is not posted again.
				myHandler.removeCallbacks(myRunnable);
				gotoNext();
			} else {
				myHandler.postDelayed(myRunnable, 1000);
			}
		}
	};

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
			// Neither message 0 nor the 1 sent after a good login has a case in myHandle, so they
			// change nothing here.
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
							// A null token still sends 11 and leaves the session fields as they
							// were.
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
			// Both a failure carrying a server message and a failure to get any data end on the
			// login screen; the message text is not shown here.
			case -1:// 登陆失败
				Intent it = new Intent(WelcomeActivity.this,
						LoginActivity.class);
				startActivity(it);
				break;
			case -2:// 未获取数据
				Intent it1 = new Intent(WelcomeActivity.this,
						LoginActivity.class);
				startActivity(it1);
				break;
			case 11:// 获取token成功
				// 创建文件夹
				MyApp.getmInstance().setFile();
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				// The extra openType 1 is set only on this auto-login path.
				intent.putExtra("openType", 1);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	};
}
