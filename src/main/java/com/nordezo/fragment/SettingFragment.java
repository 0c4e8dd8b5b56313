/*
 * Shows the settings menu and carries out each entry. Four entries open other screens, one clears
 * the image caches in place, and one asks the server whether a newer app version exists. The
 * version check runs on a worker thread that reports through the handler with codes 0 loading, 1
 * version data, -1 server message and -2 no reply. The local version code it sends is kept in
 * version_code so the handler can compare the reply against it.
 */
package com.nordezo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordezo.adapter.lvSettingAdapter;
import com.nordezo.bean.ResultBean;
import com.nordezo.bean.VersionBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.tools.Tools;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.FeedBackActivity;
import com.nordezo.zhongxing.ModifyPwdActivity;
import com.nordezo.zhongxing.R;
import com.nordezo.zhongxing.UserSettingActivity;
import com.nordezo.zhongxing.WarnSettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置 (菜单 12)：提醒设置、修改密码、切换账号、清除缓存、意见反馈、版本更新
 */
public class SettingFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String MENU_POSITION = "menu_position";

	/** 与 arr_setting 的文字一一对应 */
	private int[] imgArr = { R.drawable.set_menu_01, R.drawable.set_menu_02,
			R.drawable.set_menu_05, R.drawable.set_menu_06,
			R.drawable.set_menu_07, R.drawable.set_menu_08 };
	private lvSettingAdapter mAdapter;
	private ListView lvContent;
	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	/**
	 * The worker thread writes this before the request, and the handler reads it when the reply
	 * arrives.
	 */
	private int version_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);
		loadingDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		lvContent = (ListView) view.findViewById(R.id.lv_content);
		// imgArr and arr_setting are passed side by side, so row i shows icon i with text i. The
		// cases in onItemClick rely on the same order.
		mAdapter = new lvSettingAdapter(getActivity(), imgArr, getResources()
				.getStringArray(R.array.arr_setting));
		lvContent.setAdapter(mAdapter);
		lvContent.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 5 follow the arr_setting order, and any other position does nothing.
		switch (position) {
		case 0:
			startActivity(new Intent(getActivity(), WarnSettingActivity.class));
			break;
		case 1:
			startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
			break;
		case 2:
			startActivity(new Intent(getActivity(), UserSettingActivity.class));
			break;
		case 3:
			// The memory and disc caches of the shared ImageLoader are both emptied here, with no
			// worker thread and no confirmation.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_clean));
			break;
		case 4:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case 5:
			new getVersionThread().start();
			break;
		}
	}

	private class getVersionThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			version_code = MyApp.getmInstance().getVersion();
			ResultBean result = InterFace.version(version_code);
			if (result != null) {
				if (result.status == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = ParasJson.ParaVersion(result);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					// Only the message text is passed for -1, so the handler just shows it and has
					// no re-login branch.
					msg.obj = result.message;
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
				VersionBean bean = (VersionBean) msg.obj;
				final String url = bean.getUrl();
				// 服务器版本高于本地则提示更新
				if (!bean.getVersion_code().equals("")
						&& Integer.parseInt(bean.getVersion_code()) > version_code) {
					infoDialog.showText(getResources().getString(R.string.version_un_new));
					infoDialog.showUpdata(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// url is a final local so the click listener can still use it after
							// this message has been handled. The link opens in whatever app
							// handles ACTION_VIEW for it.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Tools.formatUrl(url)));
							startActivity(intent);
							infoDialog.dismiss();
						}
					});
				} else {
					MyApp.getmInstance().ShowToast(getResources().getString(R.string.version_is_new));
				}
				break;
			case -1:
				loadingDialog.dismiss();
				MyApp.getmInstance().ShowToast((String) msg.obj);
				break;
			case -2:
				loadingDialog.dismiss();
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				break;
			}
		}
	};
}
