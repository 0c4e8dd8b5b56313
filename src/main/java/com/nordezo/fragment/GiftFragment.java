/*
 * Loads the user's gift list once per view creation and shows it in a grid. A worker thread posts
 * 0, 1, -1 or -2 to myhandler, which updates the grid and dialogs on the handler's thread and
 * stores the list in mList. Each cell either opens the row's member page or asks for confirmation
 * before opening GiftActivity for that row. An ERRCODE reply leads to LoginActivity through
 * onClick.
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
import android.widget.GridView;

import com.nordezo.adapter.gvGiftAdapter;
import com.nordezo.bean.GiftInfoBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.member.MemberMainActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.GiftActivity;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GiftFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String MENU_POSITION = "menu_position";

	private GridView gvContent;
	private gvGiftAdapter mAdapter;
	private LoadingDialog loadinDialog;
	private InfoDialog infoDialog;
	
	/**
	 * Set only when data arrives. Item clicks and the send and look callbacks all index into it by
	 * position.
	 */
	private ArrayList<GiftInfoBean> mList;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gift, null);
		gvContent = (GridView) view.findViewById(R.id.gv_content);
		loadinDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		// The request starts on every onCreateView, so recreating the view fetches the list again.
		new getDataThread().start();
		return view;
	}

	private Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				loadinDialog.show();
				break;
			case 1:
				loadinDialog.dismiss();
				mList = (ArrayList<GiftInfoBean>) msg.obj;
				// A new adapter is built for each reply; its SendListener sends the per-cell send
				// and look actions back to this fragment.
				mAdapter = new gvGiftAdapter(getActivity(), mList, 0, 2, ImageLoader.getInstance(), new SendListener());
				gvContent.setAdapter(mAdapter);
				break;
			case -1:
				if (loadinDialog.isShowing()) {
					loadinDialog.dismiss();
				}
				ResultBean result = (ResultBean)msg.obj;
				// A Config.ERRCODE reply sets up the login prompt, and its OK click goes to
				// onClick. Other errors show the server message as a toast.
				if (result.error_code != null  && result.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(GiftFragment.this);
				}else {
					MyApp.getmInstance().ShowToast(result.message);
				}	
				break;
			case -2:
				if (loadinDialog.isShowing()) {
					loadinDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				break;
			}
		}

	};

	/**
	 * Posts 0 to show the loading dialog, then one of 1, -1 or -2 with the parsed list or the
	 * failed result.
	 */
	private class getDataThread extends Thread {
		@Override
		public void run() {
			myhandler.sendEmptyMessage(0);
			ResultBean result = InterFace.getMyGift("");
			if (result != null) {
				if (result.status == 1) {
					// result.data is parsed into GiftInfoBean objects on the worker thread.
					ArrayList<GiftInfoBean> list = ParasJson
							.getListByJson(result.data, GiftInfoBean.class);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					myhandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					myhandler.sendMessage(msg);
				}
			}else {
				myhandler.sendEmptyMessage(-2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Registered only as the login dialog's OK listener, so any click here opens
		// LoginActivity.
		Intent Login = new Intent(getActivity(), LoginActivity.class);
		startActivity(Login);
		infoDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), MemberMainActivity.class);
		intent.putExtra("uid", mList.get(position).getFid());
		// Gift taps always send type 0, unlike ContentFragment, which sends its menu position.
		intent.putExtra("type", 0);
		getActivity().startActivity(intent);
	}

	public class SendListener implements gvGiftAdapter.SendListener{

		@Override
		public void sendClickListener(int position) {
			if (!infoDialog.isShowing()) {
				infoDialog.show();
			}
			// The confirm dialog gets a ClickListener holding the tapped position, so confirming
			// acts on that row.
			infoDialog.showTextColor(getResources().getString(R.string.str_return_gift));
			infoDialog.showCancelClick(true,new ClickListener(position));
		}

		@Override
		public void lookDataListener(int position) {
			Intent intent = new Intent(getActivity(), MemberMainActivity.class);
			intent.putExtra("uid", mList.get(position).getFid());
			intent.putExtra("type", 0);
			getActivity().startActivity(intent);
		}
	
	}
	/**
	 * Keeps the position from the send tap until the user confirms in the dialog.
	 */
	private class ClickListener implements View.OnClickListener{
		int position;
		public ClickListener(int position) {
			super();
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			infoDialog.dismiss();
			Intent intent = new Intent(getActivity(), GiftActivity.class);
			
			// Passes the row's getFid and getFid_username values to GiftActivity as "uid" and
			// "uname".
			intent.putExtra("uid", mList.get(position).getFid());
			intent.putExtra("uname", mList.get(position).getFid_username());
			
			startActivity(intent);
		}
		
	}

}
