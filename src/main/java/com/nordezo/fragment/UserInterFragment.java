/*
 * Lets the user pick a VIP package and pay for it, then tells the server to apply the upgrade.
 * getGradeThread loads the packages with exchange("2"), and the handler installs a fresh adapter
 * for them. Row taps record checkid, and the footer's upgrade button starts MainPay for the chosen
 * package. A result code of 1 from that screen starts RechargeThread with the same checkid. All
 * results come back through one handler with codes 0 loading, 1 packages, 11 upgraded, -1 server
 * refusal and -2 no reply.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordezo.adapter.lvUserInterdAdapter;
import com.nordezo.bean.ExChangeBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.R;
import com.talletia.pay.MainPay;

import java.util.ArrayList;

/**
 * 会员特权 (菜单 11)：选择套餐，支付后升级为 VIP
 */
public class UserInterFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private InfoDialog infoDialog;
	private LoadingDialog loadDialog;
	private ListView lvContent;
	private View footView;
	/**
	 * This is null until code 1 arrives, and the upgrade button does nothing until then.
	 */
	private ArrayList<ExChangeBean> exchanges;
	private lvUserInterdAdapter mAdapter;
	/**
	 * Index of the chosen package, starting at the first one. It must stay the same between
	 * starting MainPay and receiving its result, because RechargeThread is handed it again then.
	 */
	int checkid = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_interd, null);
		loadDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		lvContent = (ListView) view.findViewById(R.id.lv_content);
		lvContent.setOnItemClickListener(this);
		footView = inflater.inflate(R.layout.layout_user_interd_foot, null);
		// The footer is added here, before any adapter is set, which older ListView versions
		// require. Its row sits at index exchanges.size().
		lvContent.addFooterView(footView);
		footView.findViewById(R.id.btn_upgrade).setOnClickListener(this);
		new getGradeThread().start();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		checkid = position;
		mAdapter.setCheckId(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			Intent Login = new Intent(getActivity(), LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		case R.id.btn_upgrade:
			// Tapping the footer row also reaches onItemClick, with a position equal to the list
			// size, e.g. 3 when there are three packages. This guard keeps that index from
			// reaching get.
			if (exchanges == null || checkid >= exchanges.size()) {
				break;
			}
			ExChangeBean item = exchanges.get(checkid);
			Intent intent = new Intent(getActivity(), MainPay.class);
			Bundle bundle = new Bundle();
			bundle.putString("amount", item.getRmb());
			bundle.putString("chargePoint", "01");
			bundle.putString("serialNum", "010-111111");
			bundle.putString("describe", getResources().getString(R.string.str_buy)
					+ item.getMonth() + getResources().getString(R.string.str_vip_serve));
			bundle.putString("order_details", getResources().getString(R.string.str_buy)
					+ getResources().getString(R.string.str_buy_serve));
			intent.putExtras(bundle);
			// Started for a result, so onActivityResult learns whether the payment went through.
			startActivityForResult(intent, 1111);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 counts as paid. A cancelled or any other result shows the failure
		// toast, and no recharge is sent.
		if (resultCode == 1)
			new RechargeThread(checkid).start();
		else {
			MyApp.getmInstance().ShowToast("支付失败！");
		}
	}

	private class RechargeThread extends Thread {
		int position;

		public RechargeThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			// Type "2" matches the package list fetched with exchange("2"), and exchange_id names
			// the package that was paid for.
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
					Message msg = new Message();
					msg.what = 1;
					msg.obj = ParasJson.ParaExchangeList(result);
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// The guard keeps a second show off a dialog that is already up, e.g. when code 0
				// arrives again before an earlier request has finished.
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case 1:
				loadDialog.dismiss();
				exchanges = (ArrayList<ExChangeBean>) msg.obj;
				// A new adapter is made for each list because exchanges is replaced rather than
				// refilled.
				mAdapter = new lvUserInterdAdapter(getActivity(), exchanges);
				lvContent.setAdapter(mAdapter);
				break;
			case 11:
				loadDialog.dismiss();
				// Only the app-wide grade flag is set; the package list on screen is left as it
				// is.
				MyApp.getmInstance().setGrade(true);
				break;
			case -1:
				loadDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
				if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) {
					// 重新登录
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(UserInterFragment.this);
					break;
				}
				MyApp.getmInstance().ShowToast(result.message);
				break;
			case -2:
				loadDialog.dismiss();
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				break;
			}
		}
	};
}
