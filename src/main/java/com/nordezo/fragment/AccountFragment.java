/*
 * Shows the user's account balance and one of two record lists, picked by a pair of radio buttons,
 * with a recharge button that opens BuyGoldActivity. When the view is created it builds the
 * dialogs and list adapter, then starts a background thread that calls InterFace.userAccount. That
 * thread posts the outcome to a Handler as a code: 1 with the parsed AccountBean, -1 with the
 * failed ResultBean, -2 when nothing came back. The handler updates the balance and list, or shows
 * a login prompt or a toast. The fetched bean is kept in a field, so the radio buttons can switch
 * lists without another request.
 */
package com.nordezo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.BuyGoldActivity;
import com.nordezo.zhongxing.R;

/**
 * 描述：我的账户(充值明细）
 *
 */
public class AccountFragment extends Fragment implements View.OnClickListener {
	public static final String MENU_POSITION = "menu_position";
	private RadioGroup radio;

	private TextView tvPrice, tvDate, tvAccount;
	private LoadingDialog loadDialog;
	private InfoDialog infoDialog;
	private ListView myLv;
	private AccountAdapter adapter;
	/**
	 * Null until the first successful fetch; onClick checks it, so a tap before the data arrives
	 * only changes the column headings.
	 */
	private AccountBean account;

	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment; worker
	 * threads must reach the views only through the messages it handles here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A fragment left before the answer came has no activity left to show it in.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 0://开始获取数据
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case 1://成功
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				//更新UI
				account = (AccountBean) msg.obj;
				// A null bean leaves the earlier balance text and list as they were.
				if(account!=null){
					// The balance line joins the account label, the money value and the gold unit
					// string, so a money value of 50 shows as label, then 50, then the unit.
					tvAccount.setText(getActivity().getResources().getString(R.string.str_my_account)+account.getMoney()+getActivity().getResources().getString(R.string.str_gold));
					// Shows the charge list, which belongs to rbtn1, the button onCreateView
					// checks by default.
					adapter.setData(account.getCharge_list());
				}
				break;
			case -1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				ResultBean result = (ResultBean) msg.obj;
				//未登录
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)){
					if (!infoDialog.isShowing()) {
						infoDialog.show();
					}
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					// Routes the dialog's OK button to this fragment's onClick, where it arrives
					// as R.id.tv_ok.
					infoDialog.setOkClickListenr(AccountFragment.this);
				}else{
					//其他
					MyApp.getmInstance().ShowToast(result.message);
				}
				break;
			case -2://网络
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, null);
		tvAccount = (TextView) view.findViewById(R.id.tv_account);
		view.findViewById(R.id.btn_recharge).setOnClickListener(this);
		// 初始化提示框
		loadDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		// 初始化显示
		radio = (RadioGroup) view.findViewById(R.id.radio);
		// RadioGroup.check does not call the buttons' click listeners, so the headings keep their
		// layout text until the user taps.
		radio.check(R.id.rbtn1);// 勾选默认值
		tvDate = (TextView) view.findViewById(R.id.str_date);
		tvPrice = (TextView) view.findViewById(R.id.str_price);
		myLv = (ListView) view.findViewById(R.id.lv);
		view.findViewById(R.id.rbtn1).setOnClickListener(this);
		view.findViewById(R.id.rbtn2).setOnClickListener(this);
		adapter = new AccountAdapter(getActivity());
		myLv.setAdapter(adapter);
		// A new request is started each time the view is created, such as when the fragment comes
		// back from the back stack.
		new getAccountThread().start();
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		// Reached only from the info dialog's OK button, which opens the login screen and closes
		// the prompt.
		case R.id.tv_ok:
			// 去登陆
			Intent Login = new Intent(getActivity(), LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		case R.id.btn_recharge:
			// 充值
			Intent intent = new Intent(getActivity(), BuyGoldActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private class getAccountThread extends Thread {
		@Override
		public void run() {
			// Blocking network call, which is why it runs on this worker thread and not the UI
			// thread.
			ResultBean result = InterFace.userAccount();
			if (result != null) {
				// Status 1 means success; any other status sends the whole result so the handler
				// can read both error_code and message.
				if (result.status == 1) {
					// 解析json数据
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
