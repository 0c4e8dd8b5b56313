/*
 * Shows the gifts of the user named by the "f_uid" intent extra in a grid. A background thread
 * runs the request and parses it, then posts a status code to a main-thread handler. The handler
 * shows or hides the loading dialog and, on status 1, swaps in a new adapter; otherwise it shows a
 * toast or a re-login dialog. A tap on that dialog's OK button reaches onClick, which opens the
 * login screen.
 */
package com.nordezo.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.nordezo.adapter.gvGiftAdapter;
import com.nordezo.bean.GiftInfoBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GetGiftActivity extends BaseActivity implements View.OnClickListener, gvGiftAdapter.SendListener {
	public static final String MENU_POSITION = "menu_position";
	
	private GridView gvContent;
	private ArrayList<GiftInfoBean> mList;
	private gvGiftAdapter mAdapter;
	private LoadingDialog loadinDialog;
	private InfoDialog infoDialog;
	/**
	 * Holds the "f_uid" extra. getStringExtra gives null when the extra is absent, and that value
	 * is passed unchanged to the request.
	 */
	private String f_uid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.fragment_gift);
		// Must run before the thread starts, because the handler's first message shows
		// loadinDialog, which is created here.
		initView();
		getIntentInfo();
		//开始加载数据
		new getDataThread(f_uid).start();
	}
	
	//接受界面传入的参数
	private void getIntentInfo(){
		f_uid = getIntent().getStringExtra("f_uid");
	}

	//初始化界面
	private void initView(){
		setTitleRid(R.string.get_gift_title);
		loadinDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		gvContent = (GridView) findViewById(R.id.gv_content);
		// Placeholder adapter with a null list so the grid has an adapter before data arrives;
		// case 1 replaces it.
		mAdapter = new gvGiftAdapter(this, null, 0,0, imageLoader,this);
		gvContent.setAdapter(mAdapter);
	}
	
	/**子线程加载数据*/
	private class getDataThread extends Thread {
		public getDataThread(String f_uid) {
			this.f_uid = f_uid;
		}

		String f_uid;

		public void run() {
			// Sent before the blocking request so the loading dialog is up while the call runs.
			myhandler.sendEmptyMessage(0);
			ResultBean result = InterFace.getMyGift(f_uid);
			if (result != null) {
				if(result.status==1){
					// JSON is parsed on this thread; only the finished list is handed to the main
					// thread.
					ArrayList<GiftInfoBean> list = ParasJson.getListByJson(result.data, GiftInfoBean.class);	
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					myhandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					myhandler.sendMessage(msg);
				}
			} else {
				myhandler.sendEmptyMessage(-2);
			}
		}
	}
	
	// 1: 加载成功, 0: 正在加载, -2: 请求失败, -1: 服务器返回错误
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the screen was left is dropped: its dialogs are gone.
			if (isFinishing())
				return;
			switch (msg.what) {
			case 1:
				loadinDialog.dismiss();
				mList = (ArrayList<GiftInfoBean>) msg.obj;
				// A new adapter is built on each success, using the ImageLoader singleton rather
				// than the inherited imageLoader.
				mAdapter = new gvGiftAdapter(GetGiftActivity.this,mList,0,0,ImageLoader.getInstance(),GetGiftActivity.this);
				gvContent.setAdapter(mAdapter);
				break;
			case 0:
				loadinDialog.show();
				break;
			case -2:
				if (loadinDialog.isShowing())
					loadinDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			case -1:
				if (loadinDialog.isShowing())
					loadinDialog.dismiss();
				// Only messages with what -1 carry a ResultBean in obj.
				ResultBean result = (ResultBean) msg.obj;
				// 当服务器的错误码为00001时，提示重新登录
				if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					// The activity is the OK listener, so the button's tap is handled by onClick
					// below.
					infoDialog.setOkClickListenr(GetGiftActivity.this);
				} else {
					MyApp.getmInstance().ShowToast(result.message);
				}
				break;
			}
		}
	};

	//跳转到登录界面
	@Override
	public void onClick(View v) {
		Intent login = new Intent(this,LoginActivity.class);
		startActivity(login);
		infoDialog.dismiss();
	}

	/**
	 * Adapter callbacks are accepted but do nothing on this screen.
	 */
	@Override
	public void sendClickListener(int position) {
		
	}

	@Override
	public void lookDataListener(int position) {
		
	}
}
