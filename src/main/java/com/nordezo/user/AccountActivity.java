/*
 * Shows the user's balance and two transaction lists, one per tab, and reloads them each time the
 * screen resumes. onResume starts a worker thread that calls InterFace.userAccount, parses a
 * successful result with ParasJson and posts it to the handler. The handler runs on the main
 * thread and is the only code that writes the shared account field. It opens or closes the loading
 * dialog, fills the balance and the adapter, or reports errors. Tab clicks in onClick then reuse
 * the stored account without a new request.
 */
package com.nordezo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordezo.adapter.AccountAdapter;
import com.nordezo.bean.AccountBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.BuyGoldActivity;
import com.nordezo.zhongxing.R;

public class AccountActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tvAccount,tvDate,tvPrice;
	private LoadingDialog loadDialog;
	private InfoDialog infoDialog;
	private RadioGroup radio;
	private ListView myLv;
	private AccountAdapter adapter;
	private AccountBean account;
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views. Messages: 0 opens the loading dialog, 1 carries a parsed AccountBean, -1 carries a
	 * ResultBean whose status was not 1, and -2 means the request returned null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing())
					loadDialog.show();
				break;
			case 1:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				 // Kept for the tab clicks in onClick, so they can switch lists without a new
				 // request. A null parse result clears it, and tab clicks then leave the list as
				 // it is.
				 account = (AccountBean) msg.obj;
				if (account != null) {
					tvAccount.setText(getResources().getString(R.string.str_my_account) + account.getMoney() + getResources().getString(R.string.str_gold));
					// the list of the tab that is checked
					adapter.setData(radio.getCheckedRadioButtonId() == R.id.rbtn2 ? account.getCost_list()
							: account.getCharge_list());
				}
				break;
			case -1:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				// Unlike case 1, this is the whole ResultBean, so both error_code and message can
				// be read from it.
				ResultBean result = (ResultBean) msg.obj;
				// "00001": the session has expired, ask the user to log in again
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					if (!infoDialog.isShowing())
						infoDialog.show();
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					// Sends the dialog's confirm click back to this activity's onClick, where the
					// tv_ok case opens the login screen.
					infoDialog.setOkClickListenr(AccountActivity.this);
				} else
					MyApp.getmInstance().ShowToast(result.message);
				break;
			case -2:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.fragment_account);
		initView();
	}
	
	private void initView() {
		setTitleRid(R.string.person_tv4);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		
		loadDialog = new LoadingDialog(AccountActivity.this);
		infoDialog = new InfoDialog(AccountActivity.this);
		radio = (RadioGroup) findViewById(R.id.radio);
		// rbtn1 starts checked, so the first load shows charge_list unless the user switches tabs
		// before the response arrives.
		radio.check(R.id.rbtn1);
		tvDate = (TextView) findViewById(R.id.str_date);
		tvPrice = (TextView) findViewById(R.id.str_price);
		myLv = (ListView) findViewById(R.id.lv);
		findViewById(R.id.rbtn1).setOnClickListener(this);
		findViewById(R.id.rbtn2).setOnClickListener(this);
		adapter = new AccountAdapter(AccountActivity.this);
		myLv.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation, so coming back from BuyGoldActivity or
		// LoginActivity shows a fresh balance.
		new getAccountThread().start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// confirm button of the "log in again" dialog
		case R.id.tv_ok:
			Intent Login = new Intent(AccountActivity.this,LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		case R.id.btn_recharge:
			Intent intent = new Intent(AccountActivity.this,BuyGoldActivity.class); 
			startActivity(intent);
			break;
		// Changes the column headers and, once an account has loaded, swaps the adapter's data;
		// the handler picks between these same two lists from the checked button.
		case R.id.rbtn1:
			tvDate.setText(getResources().getString(R.string.str_in_date));
			tvPrice.setText(getResources().getString(R.string.str_in_price));
			if (account != null)
				adapter.setData(account.getCharge_list());
			break;
		case R.id.rbtn2:
			tvDate.setText(getResources().getString(R.string.str_out_date));
			tvPrice.setText(getResources().getString(R.string.str_out_gold));
			if (account != null)
				adapter.setData(account.getCost_list());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Does the network call off the main thread and reports only through handler messages, because
	 * views may only be changed on the main thread.
	 */
	private class getAccountThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ResultBean result =InterFace.userAccount();
			if (result != null) {
				// Only status 1 counts as success; any other status goes to case -1 with the whole
				// result.
				if (result.status == 1) {
					AccountBean account = ParasJson.ParaAccount(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = account;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-2);
			}
		}
	}

}
