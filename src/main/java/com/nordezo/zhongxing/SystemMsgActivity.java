/*
 * Loads system messages for the current user as soon as the screen opens. getDataThread calls
 * InterFace.getSystemMsg with MyApp's uid, parses the data into SysMsgBean items and posts them to
 * myhandler, which fills the list on the main thread. The what codes 0, 1, -1 and -2 mean started,
 * loaded, rejected and no result. ClickListener lets the adapter turn web addresses in a message
 * into links, and onClick serves as the info dialog's OK action that sends the user to
 * LoginActivity.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.adapter.SysMsgAdapter;
import com.nordezo.bean.ResultBean;
import com.nordezo.bean.SysMsgBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;

import java.util.ArrayList;

public class SystemMsgActivity extends BaseActivity implements
		OnClickListener {

	private LoadingDialog loadinDialog;
	private ListView lvMsg;
	private InfoDialog infoDialog;
	private SysMsgAdapter mAdapter;
	private ArrayList<SysMsgBean> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_sysmsg);
		init();
		// Started only after init, so the dialogs and list view exist before the handler uses
		// them.
		new getDataThread().start();

	}

	private void init() {

		setTitleString(getResources().getString(R.string.str_system_title));
		loadinDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		lvMsg = (ListView) findViewById(R.id.lv_msg);

	}

	@Override
	public void onClick(View v) {
		
		Intent Login = new Intent(this, LoginActivity.class);
		startActivity(Login);
		infoDialog.dismiss();
		
	}

	
	private class ClickListener implements SysMsgAdapter.onClick
	{

		@Override
		public void onCheck(TextView tvContent) {
			// Called by SysMsgAdapter with a message's content view; Linkify.WEB_URLS makes web
			// addresses in that text clickable and leaves the rest of the text as it is.
			Linkify.addLinks(tvContent, Linkify.WEB_URLS);
		}
		
	}
	
	private class getDataThread extends Thread {

		@Override
		public void run() {
			myhandler.sendEmptyMessage(0);
			ResultBean result = InterFace.getSystemMsg(MyApp.getmInstance()
					.getUid());
			if (result != null) {
				if (result.status == 1) {
					// This local list shadows the field mList; the field is only assigned on the
					// main thread in myhandler.
					ArrayList<SysMsgBean> mList = ParasJson.getListByJson(
							result.data, SysMsgBean.class);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mList;
					myhandler.sendMessage(msg);

				} else {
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

	private Handler myhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadinDialog.show();
				break;
			case 1:
				loadinDialog.dismiss();
				mList = (ArrayList<SysMsgBean>) msg.obj;
				// A new adapter is built for every successful load, replacing any adapter the list
				// already had.
				mAdapter = new SysMsgAdapter(mList,SystemMsgActivity.this,new ClickListener());
				lvMsg.setAdapter(mAdapter);
				break;
			case -1:
				if (loadinDialog.isShowing())
					loadinDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
                // Config.ERRCODE asks for a new login with this activity as the OK listener; any
                // other error shows result.message as a toast.
                if(result.error_code!=null && result.error_code.equals(Config.ERRCODE)){
                	infoDialog.showText(getResources().getString(
							R.string.str_login_again));
    				infoDialog.setOkClickListenr(SystemMsgActivity.this);
                }else{
                	MyApp.getmInstance().ShowToast(result.message);
                } 
				break;
			case -2:
				loadinDialog.dismiss();
				MyApp.getmInstance()
						.ShowToast(
								getResources().getString(R.string.no_faile));
				break;
			}
		}

	};

}
