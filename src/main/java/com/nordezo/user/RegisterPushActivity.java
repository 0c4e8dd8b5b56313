/*
 * Shows users recommended after sign-up in a grid and sends a greeting to the one tapped. onCreate
 * starts getInterestedThread, whose result comes back through mHandler; the handler stores the
 * list in userDatas and builds the adapter, so taps read users by the same position. A tap starts
 * SayHelloThread, and once sendMessage returns any result the handler opens MainActivity. The Next
 * button opens MainActivity directly.
 */
package com.nordezo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordezo.adapter.PushAdapter;
import com.nordezo.bean.ResultBean;
import com.nordezo.bean.UserDataBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.InfoDialog;
import com.nordezo.zhongxing.MainActivity;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 在注册完成后，推荐用户的界面
 * */
public class RegisterPushActivity extends Activity implements   android.view.View.OnClickListener {

	private GridView gridview;
	private PushAdapter  myAdapter;
	
	private InfoDialog infoDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register_push);
		// The thread starts before initView, but its result is applied only inside mHandler on the
		// main thread, which runs after onCreate returns, so gridview is set by then.
		new getInterestedThread().start();
		initView();
	}

	private void initView() {
		infoDialog = new InfoDialog(this);
		gridview=(GridView)findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new OnGridViewClick());
		findViewById(R.id.tv_next).setOnClickListener(this);
	}

	/**
	 * Assigned only in handler case 1; until then the grid has no adapter, so no item clicks
	 * arrive.
	 */
	ArrayList<UserDataBean>  userDatas;
	private class OnGridViewClick implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			UserDataBean item = userDatas.get(position);
			new SayHelloThread(item.getUserInfo().getUid()).start();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	/*
	 * 打招呼线程
	 */
	private class SayHelloThread extends Thread {
		String t_uid;

		public SayHelloThread(String t_uid) {
			this.t_uid = t_uid;
		}
		
		@Override
		public void run() {
			// The title joins Config.HELLOTYPE, the sender uid, a literal 0 and the sender name
			// with commas, e.g. "T,42,0,Ann" for type T; the body is empty.
			String title = Config.HELLOTYPE + "," + MyApp.getmInstance().getUid() + ","
					+ 0 + "," + MyApp.getmInstance().getUname();
			ResultBean result = InterFace.sendMessage(title, "", t_uid, Config.HELLOTYPE);
			// Any non-null result, whatever its status, sends message 11 and opens MainActivity; a
			// null result leaves the user on this screen with no feedback.
			if (result != null) {
				mHandler.sendEmptyMessage(11);
			}
		}

	}


	/*
	 * 获取推荐用户信息
	 */
	private class getInterestedThread extends Thread {
		@Override
		public void run() {
			ResultBean result = InterFace.getInterested();
			if (result != null) {
				if (result.status == 1) {
					// Parsed on the worker thread; this local list is what the handler later
					// stores in the field.
					ArrayList<UserDataBean> userDatas = ParasJson
							.ParasUserData(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = userDatas;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result.message;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(-2);
			}

		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Replaces the list and adapter together, so positions in OnGridViewClick match what
			// the grid shows.
			case 1:
				userDatas = (ArrayList<UserDataBean>) msg.obj;
				myAdapter=new PushAdapter(userDatas, RegisterPushActivity.this, ImageLoader.getInstance());
				gridview.setAdapter(myAdapter);
				break;
			// -1 shows the server message; -2, sent when the request returned null, shows the
			// thread failure string.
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
				infoDialog.showText(getResources().getString(
						R.string.thread_faile));
				infoDialog.setOkClickListenr(null);
				break;
			// 11 comes only from SayHelloThread.
			case 11:
				Intent intent = new Intent(RegisterPushActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};
	
}
