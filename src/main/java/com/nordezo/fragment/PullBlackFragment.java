/*
 * Lists the members the user has blocked and lets each one be removed from the list. Network calls
 * run on short-lived worker threads that report back only through the handler. The handler runs on
 * the main thread and is the only place that touches the dialogs, the list and the adapter. Its
 * codes are 0 show loading, 1 new list, 11 one member removed, -1 server refusal and -2 no reply.
 * The adapter draws straight from blackList, so every change to that list is followed by
 * notifyDataSetChanged.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.bean.DataBean;
import com.nordezo.bean.MemberDataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 黑名单 (菜单 6)：列出拉黑的会员，btn_remove 移出黑名单
 */
public class PullBlackFragment extends Fragment implements View.OnClickListener {

	public static final String MENU_POSITION = "menu_position";
	private ListView lvContent;
	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	/**
	 * The adapter and both worker threads share this backing list. It is replaced wholesale on
	 * code 1 and shrunk by one entry on code 11.
	 */
	private ArrayList<MemberDataBean> blackList = new ArrayList<MemberDataBean>();
	private BlackAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pullblack, null);
		loadingDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		lvContent = (ListView) view.findViewById(R.id.lv_content);
		mAdapter = new BlackAdapter();
		lvContent.setAdapter(mAdapter);
		// The list is fetched each time the view is built, so returning to this page reloads it.
		new getBlackListThread().start();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			Intent Login = new Intent(getActivity(), LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		case R.id.btn_remove:
			// The tag is the row position stored by getView, and it picks the member whose uid is
			// sent.
			new delBlackThread((Integer) v.getTag()).start();
			break;
		}
	}

	private class getBlackListThread extends Thread {
		@Override
		public void run() {
			// Code 0 puts up the loading dialog before the blocking call, so it stays up for the
			// whole request.
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.getBlackList();
			if (result != null) {
				if (result.status == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = ParasJson.ParaMemberData(result);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				// A null result means the request itself produced no reply.
				handler.sendEmptyMessage(-2);
			}
		}
	}

	private class delBlackThread extends Thread {
		int position;

		public delBlackThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.delBlackList(blackList.get(position).getUser().uid);
			if (result != null) {
				if (result.status == 1) {
					Message msg = new Message();
					msg.what = 11;
					// The member object is sent back, not its index, so the handler can find that
					// entry itself.
					msg.obj = blackList.get(position);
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
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				loadingDialog.show();
				break;
			case 1:
				loadingDialog.dismiss();
				blackList.clear();
				blackList.addAll((ArrayList<MemberDataBean>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			case 11:
				loadingDialog.dismiss();
				// msg.obj is typed Object, so this calls remove(Object) and drops the matching
				// member rather than removing by index.
				blackList.remove(msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			case -1:
				loadingDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
				// Config.ERRCODE marks a session the server no longer accepts. This fragment
				// becomes the dialog's OK listener, so the tv_ok branch of onClick opens
				// LoginActivity. Any other refusal shows the server's own message.
				if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) {
					// 重新登录
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(PullBlackFragment.this);
				} else {
					MyApp.getmInstance().ShowToast(result.message);
				}
				break;
			case -2:
				loadingDialog.dismiss();
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				break;
			}
		}
	};

	private class BlackAdapter extends BaseAdapter {
		/**
		 * One formatter per adapter, used only from getView on the main thread.
		 */
		private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return blackList.size();
		}

		@Override
		public Object getItem(int position) {
			return blackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_lv_pullblack, null);
			}
			// Rows are recycled through convertView, so every field is rewritten on each bind. The
			// added date treats ctime as seconds and multiplies by 1000, e.g. a ctime of "60"
			// becomes 60000 ms before formatting as yyyy-MM-dd HH:mm.
			MemberDataBean item = blackList.get(position);
			DataBean user = item.getUser();
			ImageLoader.getInstance().displayImage(user.avatar_big,
					(ImageView) convertView.findViewById(R.id.img_pic));
			((TextView) convertView.findViewById(R.id.tv_name)).setText(user.uname);
			// ctime 为秒
			((TextView) convertView.findViewById(R.id.tv_time)).setText(getResources()
					.getString(R.string.pullblack_add_date)
					+ dateformat.format(new Date(Long.valueOf(item.getCtime()) * 1000)));
			View btnRemove = convertView.findViewById(R.id.btn_remove);
			// The tag and listener are reset on every bind, because a recycled row would otherwise
			// keep the position of the row it last showed.
			btnRemove.setTag(position);
			btnRemove.setOnClickListener(PullBlackFragment.this);
			return convertView;
		}
	}
}
