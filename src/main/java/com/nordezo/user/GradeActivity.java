/*
 * Lists upgrade plans fetched from the server and lets the user buy the selected one through the
 * MainPay screen. onCreate starts getGradeThread, whose result reaches the main-thread handler,
 * which stores the list in exchanges and binds it to the ListView. A tap on a row records its
 * index in checkid. The upgrade button in the list footer sends the chosen plan's amount and
 * description to MainPay. A result code of 1 then starts RechargeThread, which sends the plan's
 * exchange id to the server and marks the user as upgraded on success. A refusal carrying the
 * re-login error code opens a dialog whose OK leads to LoginActivity.
 */
package com.nordezo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordezo.adapter.lvUserInterdAdapter;
import com.nordezo.bean.ExChangeBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.talletia.pay.MainPay;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class GradeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private InfoDialog infoDialog;
	private LoadingDialog loadDialog;
	private ListView lvContent;
	private View footView;
	private ArrayList<ExChangeBean> exchanges;
	private lvUserInterdAdapter mAdapter;
	/**
	 * Index of the chosen plan. It starts at 0, so without a tap the first plan is bought.
	 */
	int checkid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.fragment_user_interd);

		initView();
		new getGradeThread().start();

	}

	private void initView() {
		setTitle(R.string.str_grade_title);
		loadDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		lvContent = (ListView) findViewById(R.id.lv_content);
		lvContent.setOnItemClickListener(this);

		footView = LayoutInflater.from(this).inflate(
				R.layout.layout_user_interd_foot, null);
		// The footer takes the position after the last plan, for example 3 when there are three
		// plans, so tapping it sets checkid to the list size and the upgrade guard then skips.
		lvContent.addFooterView(footView);

		footView.findViewById(R.id.btn_upgrade).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		checkid = position;
		mAdapter.setCheckId(position);
	}

	// 点击事件处理
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Reached from the re-login dialog, whose OK listener the handler sets to this activity.
		case R.id.tv_ok:
			Intent Login = new Intent(this, LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		case R.id.btn_upgrade:
			// No plan list loaded or no valid plan selected
			if (exchanges == null || checkid >= exchanges.size()) {
				break;
			}
			ExChangeBean item = exchanges.get(checkid);
			Intent intent = new Intent();
			intent.setClass(this, MainPay.class);
			Bundle bundle = new Bundle();
			bundle.putString("amount", item.getRmb());
			bundle.putString("chargePoint", "01");
			bundle.putString("serialNum", "010-111111");
			bundle.putString(
					"describe",
					getResources().getString(R.string.str_buy)
							+ item.getMonth()
							+ getResources()
									.getString(R.string.str_vip_serve));
			bundle.putString(
					"order_details",
					getResources().getString(R.string.str_buy)
							+ getResources().getString(
									R.string.str_buy_serve));
			intent.putExtras(bundle);
			// The outcome arrives in onActivityResult, which uses checkid as it is at that moment.
			startActivityForResult(intent, 1111);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 is treated as a completed payment and starts the recharge for checkid.
		// Every other code shows a failure toast.
		if (resultCode == 1)
			new RechargeThread(checkid).start();
		else {
			MyApp.getmInstance().ShowToast("支付失败！");
		}

	}

	private class RechargeThread extends Thread {
		int position;

		public RechargeThread(int position) {
			super();
			this.position = position;
		}

		@Override
		public void run() {

			// Message 0 makes the handler show the loading dialog before the blocking network
			// call.
			handler.sendEmptyMessage(0);
			// Reads exchanges on this background thread. The handler set that list when the plans
			// loaded.
			ResultBean result = InterFace.Recharge("2",
					exchanges.get(position).getExchange_id());
			if (result != null) {
				if (result.status == 1) {
					handler.sendEmptyMessage(11);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				// 服务器访问失败
				handler.sendEmptyMessage(-2);
			}
		}
	}

	private class getGradeThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.exchange("2");
			if (result != null) {
				if (result.status == 1) {
					// Parsing happens on the worker thread and the list travels to the handler in
					// obj, so exchanges is assigned only on the main thread.
					ArrayList<ExChangeBean> exchanges = ParasJson.ParaExchangeList(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = exchanges;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				// 服务器访问失败
				handler.sendEmptyMessage(-2);
			}
		}
	}

	/**
	 * Every outcome other than 0 dismisses the loading dialog first, so a spinner shown by either
	 * thread is closed whatever the result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case 1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				exchanges = (ArrayList<ExChangeBean>) msg.obj;
				mAdapter = new lvUserInterdAdapter(GradeActivity.this,
						exchanges);
				lvContent.setAdapter(mAdapter);
				break;
			case 11:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// A successful recharge only updates the app-wide grade flag; the plan list stays
				// as it is.
				MyApp.getmInstance().setGrade(true);
				break;
			case -1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				ResultBean result = (ResultBean) msg.obj;
				// A null error_code skips the re-login check and falls through to the message
				// toast.
				if (result.error_code != null) {
					// 重新登录
					if (result.error_code.equals(Config.ERRCODE)) {
						infoDialog.showText(getResources().getString(
								R.string.str_login_again));
						infoDialog.setOkClickListenr(GradeActivity.this);
						break;
					}
				}

				MyApp.getmInstance().ShowToast(result.message);
				break;
			case -2:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			default:
				break;
			}

		}
	};
}
