/*
 * Shows a paged list of recent chats, fetched on background threads and applied on the main
 * thread. getLastChatThread asks InterFace.getLastChatList for one page and posts codes 0, 1, -1
 * or -2 to myHandler. myHandler shows or hides the loading dialog, replaces or appends to
 * menberList, and ends the list's refresh or load-more state. currentPage and isRefresh are shared
 * between the listeners and myHandler, so a failed or empty load-more rolls currentPage back by
 * one. A long press stores delPosition and opens DelectDialog; confirming runs DelChatThread,
 * whose results go to a second handler that removes that row on success.
 */
package com.nordezo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nordezo.adapter.lvMessageAdapter;
import com.nordezo.bean.MemberDataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.DelectDialog;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MyListView;
import com.nordezo.zhongxing.ChatActivity;
import com.nordezo.zhongxing.R;
import com.nordezo.zhongxing.SystemMsgActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener, DelectDialog.onDelectLisener {

	private MyListView lvContent;

	private LoadingDialog loadinDialog;

	private ArrayList<MemberDataBean> memberData;

	/**
	 * Page last requested, starting at 1; load-more raises it before the request, errors and empty
	 * answers lower it again, and a handled refresh resets it to 1.
	 */
	private int currentPage = 1;

	/**
	 * Rows per request, sent to getLastChatList along with the page number.
	 */
	private int pageSize = 15;

	private lvMessageAdapter mAdapter;

	/**
	 * Set by a pull-to-refresh and cleared once that request's result is handled; while set, a
	 * successful result replaces the rows instead of appending them.
	 */
	private boolean isRefresh = false;

	/**
	 * Rows behind the adapter, and the index space used by gotoChat, DelChatThread and the delete
	 * handler.
	 */
	private ArrayList<MemberDataBean> menberList = new ArrayList<MemberDataBean>();

	private DelectDialog delectDialog;

	/**
	 * Index into menberList chosen by the last long press; DelChatThread reads it and the delete
	 * handler removes that index.
	 */
	private int delPosition;

	public static final String MENU_POSITION = "menu_position";

	private InfoDialog infoDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, null);
		delectDialog = new DelectDialog(getActivity(), this);
		loadinDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		lvContent = (MyListView) view.findViewById(R.id.lv_content);
		lvContent.setOnItemClickListener(this);
		mAdapter = new lvMessageAdapter(getActivity(), memberData,
				ImageLoader.getInstance());
		lvContent.setAdapter(mAdapter);
		lvContent.setOnItemLongClickListener(this);
		lvContent.setonRefreshListener(lvRfresh);
		lvContent.setOnLoadMoreListener(lvLoadMore);
		lvContent.onLoadMoreComplete();
		lvContent.onRefreshComplete();
		// The first load asks for page 1, matching currentPage's starting value.
		new getLastChatThread(1).start();
		return view;
	}

	private MyListView.OnLoadMoreListener lvLoadMore = new MyListView.OnLoadMoreListener() {

		public void onLoadMoreListener() {
			// The page is advanced before the request, so a failed or empty answer must step it
			// back; for example a failing page 2 returns currentPage to 1.
			currentPage++;
			new getLastChatThread(currentPage).start();
			lvContent.onLoadMoreBegin();
		}
	};

	private MyListView.OnRefreshListener lvRfresh = new MyListView.OnRefreshListener() {

		public void onRefresh() {
			isRefresh = true;
			// A refresh requests page 1. Its result is handled like a first page: the list is
			// replaced and paging restarts at 1.
			new getLastChatThread(1).start();
		}
	};

	// what: 0 = request started, 1 = success, -1 = server error, -2 = request failed
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A fragment left before the answer came has no activity left to show it in.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case -2:
				if (loadinDialog.isShowing()) {
					loadinDialog.dismiss();
				}
				lvContent.setVisibility(View.VISIBLE);
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				lvContent.onLoadMoreComplete();
				// Page 1 or a refresh ends the pull indicator; a failed later page steps
				// currentPage back so the next load-more retries the same page.
				if (currentPage == 1 || isRefresh) {
					lvContent.onRefreshComplete();
				} else {
					lvContent.onLoadMoreComplete();
					currentPage--;
				}
				if (isRefresh) {
					// The ternary always yields false here, clearing the flag, and paging restarts
					// from page 1.
					isRefresh = isRefresh ? false : true;
					currentPage = 1;
				}
				break;
			case -1:
				if (loadinDialog.isShowing()) {
					loadinDialog.dismiss();
				}
				lvContent.setVisibility(View.VISIBLE);
				ResultBean result = (ResultBean) msg.obj;
				// Config.ERRCODE asks for a new login: the dialog's OK button calls this
				// fragment's onClick, which opens LoginActivity, and handling stops here.
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					infoDialog.show();
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(MessageFragment.this);
					break;
				}
				if (currentPage == 1 || isRefresh) {
					lvContent.onRefreshComplete();
				} else {
					lvContent.onLoadMoreComplete();
					currentPage--;
				}
				lvContent.onLoadMoreComplete();
				if (isRefresh) {
					isRefresh = isRefresh ? false : true;
					currentPage = 1;
				}
				MyApp.getmInstance().ShowToast(result.message);
				break;
			case 0:
				// Code 0 acts only while currentPage is 1: a first load hides the list behind the
				// loading dialog, and a refresh just ends the list's indicators; a load-more, or a
				// refresh made while currentPage is above 1, shows nothing.
				if (currentPage == 1) {
					if (isRefresh) {
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
						break;
					} else {
						lvContent.setVisibility(View.INVISIBLE);
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
						loadinDialog.show();
					}

				}
				break;
			case 1:
				if (loadinDialog.isShowing()) {
					loadinDialog.dismiss();
				}
				ArrayList<MemberDataBean> msgs = (ArrayList<MemberDataBean>) msg.obj;
				memberData = new ArrayList<MemberDataBean>();
				// A null or empty page keeps the list; the loading state ends and a later page is
				// asked for again.
				if (msgs == null || msgs.size() == 0) {
					lvContent.setVisibility(View.VISIBLE);
					lvContent.onRefreshComplete();
					lvContent.onLoadMoreComplete();
					if (currentPage != 1 && !isRefresh)
						currentPage--;
					isRefresh = false;
				} else {
					for (int i = 0; i < msgs.size(); i++) {
						MemberDataBean mem = msgs.get(i);
						if (mem != null) {
							memberData.add(mem);
						}
					}
					// Page 1 or a refresh replaces the rows, so after pages 1 and 2 (30 rows) a
					// refresh returning 15 leaves 15; any other page is appended.
					if (currentPage == 1 || isRefresh) {
						menberList.clear();
						menberList.addAll(msgs);
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
					} else {
						lvContent.onLoadMoreComplete();
						menberList.addAll(msgs);
					}
					if (isRefresh) {
						isRefresh = isRefresh ? false : true;
						currentPage = 1;
					}
					lvContent.setVisibility(View.VISIBLE);
					mAdapter.setData(menberList);
				}
				break;
			}
		}
	};

	/**
	 * Fetches one page; its own currentPage field shadows the fragment's, so the page is fixed
	 * when the thread is built.
	 */
	private class getLastChatThread extends Thread {
		int currentPage;

		public getLastChatThread(int page) {
			this.currentPage = page;
		}

		public void run() {
			// Code 0 is posted first, so the loading state can show before the network call blocks
			// this thread.
			myHandler.sendEmptyMessage(0);
			ResultBean result = InterFace
					.getLastChatList(pageSize, currentPage);
			if (result != null) {
				// Status 1 is parsed into rows for code 1, any other status passes the whole
				// ResultBean as code -1, and a null result becomes code -2.
				if (result.status == 1) {
					ArrayList<MemberDataBean> member = ParasJson
							.ParaMemberData(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = member;
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			} else {
				myHandler.sendEmptyMessage(-2);
			}
		}
	}

	private void gotoChat(int position) {
		// position here is the row id passed on by onItemClick, used directly as an index into
		// menberList.
		MemberDataBean data = menberList.get(position);
		// Marks the chat as read locally; the setData call at the end redraws the cleared count.
		menberList.get(position).setUnreaded_cnt("0");
		// A "system" row opens the system-message screen with no extras; any other row opens
		// ChatActivity with its user's details.
		if (data.getType().equals("system")) {
			Intent intent = new Intent(getActivity(), SystemMsgActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("uid", data.getUser().uid);
			intent.putExtra("uname",
					data.getUser().uname == null ? data.getUser().login : data
							.getUser().uname);
			intent.putExtra("image", data.getUser().avatar_big);
			intent.putExtra("is_rare", data.getUser().is_rare);
			getActivity().startActivity(intent);
		}
		mAdapter.setData(menberList);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		gotoChat((int) id);
	}

	/**
	 * Called by infoDialog's OK button after a login error reaches myHandler.
	 */
	public void onClick(View v) {
		Intent Login = new Intent(getActivity(), LoginActivity.class);
		startActivity(Login);
		infoDialog.dismiss();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A fragment left before the answer came has no activity left to show it in.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case -2:
				loadinDialog.dismiss();
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			case -1:
				loadinDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					infoDialog.show();
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					// Same login prompt as in myHandler, routed through onOkCLickListener instead
					// of the fragment itself.
					infoDialog.setOkClickListenr(new onOkCLickListener());
					break;
				}
				MyApp.getmInstance().ShowToast(result.message);
				break;
			case 0:
				if (!loadinDialog.isShowing()) {
					loadinDialog.show();
				}
				break;
			case 1:
				loadinDialog.dismiss();
				// Removes the row at delPosition, the index whose ids DelChatThread sent.
				menberList.remove(delPosition);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private class onOkCLickListener implements android.view.View.OnClickListener {

		public void onClick(View v) {
			Intent login = new Intent(getActivity(), LoginActivity.class);
			startActivity(login);
			infoDialog.dismiss();
		}
	}

	private class DelChatThread extends Thread {

		public void run() {
			handler.sendEmptyMessage(0);
			// fid, uid and chat_id are all read from menberList at delPosition on this background
			// thread.
			ResultBean result = InterFace.delChatList(
					menberList.get(delPosition).getFid(), menberList
							.get(delPosition).getUid(), menberList
							.get(delPosition).getChat_id());
			if (result != null) {
				if (result.status == 1) {
					handler.sendEmptyMessage(1);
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

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Stores the row id as the delete index; returning true consumes the long press, so no
		// item click follows it.
		delPosition = (int) id;
		if (!delectDialog.isShowing()) {
			delectDialog.show();
		}
		return true;
	}

	/**
	 * DelectDialog calls this on confirm; the dialog closes before the delete request starts.
	 */
	public void onDelListener() {
		delectDialog.dismiss();
		new DelChatThread().start();
	}
}
