/*
 * Shows a paged list of members above a horizontal strip of VIP guests. The menu position passed
 * in the arguments decides whether the list holds followed users or viewing history. Worker
 * threads call InterFace, parse the reply with ParasJson and post coded messages to myHandler,
 * which alone updates the list, the strip, the dialogs and the paging state. Pull-to-refresh
 * refetches page 1, while load-more first advances currentPage; the handler replaces or appends
 * rows and rolls the page back when a load-more request fails. The VIP strip is fetched again on
 * every onResume, and tapping an item opens that member's main page.
 */
package com.nordezo.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nordezo.adapter.HereGvAdapter;
import com.nordezo.adapter.lvHistoryAdapter;
import com.nordezo.bean.DataBean;
import com.nordezo.bean.MemberDataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.member.MemberMainActivity;
import com.nordezo.user.GradeActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MyListView;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/** 菜单位置 **/
	public static final String MENU_POSITION = "menu_position";
	public static final String HEIGHT = "height";

	public int showView = VIEWTYPE_GV;

	public static final int VIEWTYPE_GV = 0;
	public static final int VIEWTYPE_LV = 1;

	private View view;

	private GridView gvHere;
	private MyListView lvContent;

	private int menuPosition;

	/**
	 * Rows shown by historyAdapter; only the handler and setViewType change this list.
	 */
	private ArrayList<MemberDataBean> menberList = new ArrayList<MemberDataBean>();

	/**
	 * Last page requested: load-more advances it before the request, and the handler steps it back
	 * on failure or resets it to 1 after a refresh.
	 */
	private int currentPage = 1;
	/**
	 * Rows requested per page for both the follow query and the history query.
	 */
	private int pageSize = 20;
	/**
	 * True between a pull-to-refresh and its answer, so the handler replaces rows instead of
	 * appending them and does not show the loading dialog.
	 */
	private boolean isRefresh = false;
	/**
	 * Query type sent with every member request: 1 for menu positions 4 and 8, 2 for 5 and 14, set
	 * by setViewType.
	 */
	private int InterType;

	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;

	/** 嘉宾gridviewAdapter **/
	private HereGvAdapter hGvAdapter;
	/** 嘉宾列表数据 **/
	private ArrayList<DataBean> dataLists;
	/** 历史列表adapter **/
	private lvHistoryAdapter historyAdapter;

	private MyListView.OnRefreshListener lvRfresh = new MyListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			isRefresh = true;
			// Page 1 is fetched without touching currentPage; the handler sets it back to 1 when
			// the answer arrives, whether good or bad.
			new GetUserFollowThread(InterType, 1).start();

		}
	};

	private MyListView.OnLoadMoreListener lvLoadMore = new MyListView.OnLoadMoreListener() {

		@Override
		public void onLoadMoreListener() {
			// With currentPage at 2, a failure steps it back to 1, so the next load-more asks for
			// page 2 again.
			currentPage = currentPage + 1;
			new GetUserFollowThread(InterType, currentPage).start();
			lvContent.onLoadMoreBegin();

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadingDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		view = inflater.inflate(R.layout.fragment_content, null);
		// getArguments() must be set; a missing key reads as 0, which setViewType ignores, so no
		// list request is made.
		menuPosition = getArguments().getInt(MENU_POSITION);
		gvHere = (GridView) view.findViewById(R.id.gv_here);
		gvHere.setOnItemClickListener(this);
		lvContent = (MyListView) view.findViewById(R.id.lv_content);
		lvContent.setOnItemClickListener(this);
		// The adapter is given menberList itself; the handler refills that same list and passes it
		// back through setData.
		historyAdapter = new lvHistoryAdapter(getActivity(), menberList,
				ImageLoader.getInstance());
		lvContent.setAdapter(historyAdapter);
		lvContent.setonRefreshListener(lvRfresh);
		lvContent.setOnLoadMoreListener(lvLoadMore);
		lvContent.onLoadMoreComplete();
		lvContent.onRefreshComplete();

		showView = VIEWTYPE_GV;
		setViewType(menuPosition);
		return view;
	}

	/** 初始化嘉宾GridView **/
	private void initGridView2() {

		// The add picture gets its click listener only once the VIP strip has loaded.
		View img_add = view.findViewById(R.id.img_pic);
		img_add.setOnClickListener(this);

		// 一个图像元素的宽度
		int bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.arise).getWidth();
		int imgWidth = (bmpW + 5);

		// 所有图像组合成长条的宽度
		int allWidth = (imgWidth * ((dataLists.size())) + 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, bmpW);

		hGvAdapter = new HereGvAdapter(getActivity(), dataLists, bmpW,
				ImageLoader.getInstance());
		gvHere.setPadding(5, 0, 0, 0);
		gvHere.setLayoutParams(params);
		gvHere.setColumnWidth(bmpW);
		gvHere.setHorizontalSpacing(5); // 图像之间的间隔
		gvHere.setStretchMode(GridView.NO_STRETCH);
		// One column per guest keeps every guest in a single row.
		gvHere.setNumColumns(dataLists.size());
		gvHere.setAdapter(hGvAdapter);
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message codes: 0 request started, 1 member page loaded, 11 VIP strip loaded, -1
			// server returned an error status, -2 no result at all. The handler is bound to the
			// thread that constructs the fragment, and the worker threads post here so list and
			// dialog updates stay on that thread.
			// A fragment left before the answer came has no activity left to show it in.
			if (getActivity() == null)
				return;
			switch (msg.what) {

			case 0:
				// Only page-1 requests change the view: a refresh keeps the list visible, while a
				// first load hides it behind the loading dialog.
				if (currentPage == 1) {
					if ( isRefresh) {
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
					} else {
						lvContent.setVisibility(View.INVISIBLE);
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
						loadingDialog.show();
					}
				}
				break;
			case 1:
				ArrayList<MemberDataBean> menberData = (ArrayList<MemberDataBean>) msg.obj;
				ArrayList<MemberDataBean> menberDatas = new ArrayList<MemberDataBean>();
				// Null entries from the parser are dropped before the rows are merged.
				for (int i = 0; i < menberData.size(); i++) {
					MemberDataBean mem = menberData.get(i);
					if (mem != null) {
						menberDatas.add(mem);
					}
				}
				// Page 1 or a refresh replaces the rows; any other page is appended, so page 3's
				// rows follow the 40 already shown.
				if (currentPage == 1 ||isRefresh) {
					menberList.clear();
					menberList.addAll(menberDatas);
					lvContent.onRefreshComplete();
					lvContent.onLoadMoreComplete();
				} else  {
					lvContent.onLoadMoreComplete();
					menberList.addAll(menberDatas);
				}

				// A refresh always ends on page 1, so the next load-more asks for page 2.
				if (isRefresh) {
					isRefresh = !isRefresh;
					currentPage = 1;
				}
				lvContent.setVisibility(View.VISIBLE);
				historyAdapter.setData(menberList);
				loadingDialog.dismiss();
				break;
			case 11:
				// Each VIP answer replaces the strip's data and rebuilds its adapter and layout.
				dataLists = (ArrayList<DataBean>) msg.obj;
				initGridView2();
				break;
			case -1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				lvContent.setVisibility(View.VISIBLE);

				ResultBean result = (ResultBean) msg.obj;
				// This error code asks the user to sign in again; the dialog's OK button reaches
				// onClick, which opens LoginActivity.
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					infoDialog.show();
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(HistoryFragment.this);
				} else if (msg.arg1 == 1) {
					// The VIP strip's failure leaves the list's paging as it is.
					MyApp.getmInstance().ShowToast(result.message);
				} else {
					if (currentPage == 1 ||isRefresh) {
						lvContent.onRefreshComplete();
					} else {
						lvContent.onLoadMoreComplete();
						// Undoes the advance made by load-more, so a retry asks for the same page.
						currentPage = currentPage - 1;
					}

					lvContent.onLoadMoreComplete();
					if (isRefresh) {
						isRefresh = !isRefresh;
						currentPage = 1;
					}
					MyApp.getmInstance().ShowToast(result.message);

				}

				break;
			case -2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				lvContent.setVisibility(View.VISIBLE);

				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				// arg1 is 1 only for the VIP request, which has no list paging to undo.
				if (msg.arg1 == 1) {
					break;
				}
				lvContent.onLoadMoreComplete();
				if (currentPage == 1 ||isRefresh) {
					lvContent.onRefreshComplete();
				} else {
					lvContent.onLoadMoreComplete();
					currentPage = currentPage - 1;
				}

				if (isRefresh) {
					isRefresh = !isRefresh;
					currentPage = 1;
				}
				break;
			}
		}
	};

	/**
	 * Fetches the VIP guests; arg1 set to 1 on its failure messages tells the handler to leave the
	 * member list alone.
	 */
	private class getVipListThread extends Thread {
		@Override
		public void run() {
			ResultBean result = InterFace.getVipList();
			if (result != null) {
				if (result.status == 1) { // 成功响应
					ArrayList<DataBean> datalist = ParasJson
							.ParaVipList(result);
					Message msg = new Message();
					msg.what = 11;
					msg.obj = datalist;
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = 1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			} else {
				myHandler.sendMessage(myHandler.obtainMessage(-2, 1, 0));
			}
		}
	}

	/**
	 * Fetches one page of members; type and page are fixed when the thread is built, so a later
	 * change to currentPage does not alter this request.
	 */
	private class GetUserFollowThread extends Thread {
		int type;
		int page;

		public GetUserFollowThread(int type, int page) {
			this.type = type;
			this.page = page;
		}

		@Override
		public void run() {
			// Posted before the network call so the handler can show progress first.
			myHandler.sendEmptyMessage(0);
			ResultBean result = null;
			// Positions 4 and 5 load the follow list; 8 and 14 reach the history branch.
			if (menuPosition == 4 || menuPosition == 5) { // 关注列表
			
				result = InterFace.getUserFollow(type, pageSize,page);
			} else { // 历史列表
				result = InterFace.getHistoryList(type,pageSize, page);
			}
			if (result != null) {
				if (result.status == 1) { // 成功响应
					ArrayList<MemberDataBean> memberData = ParasJson
							.ParaMemberData(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = memberData;
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			} else {
				// An absent reply is posted with arg1 0, so the handler rolls back the list's
				// paging.
				myHandler.sendEmptyMessage(-2);
			}
		}
	}

	public void onResume() {
		super.onResume();
		// The strip is refetched on every resume and rebuilt each time the request succeeds.
		new getVipListThread().start();
		Log.i("titou", "onResume main");
	}

	/**
	 * Maps a menu position to InterType and starts loading page 1 into an emptied list; any
	 * position other than 4, 5, 8 or 14 does nothing.
	 */
	public void setViewType(int type) {
		switch (type) {
		case 4:
		case 8:
			InterType = 1;
			menberList.clear();
			currentPage = 1;
			isRefresh = false;
			new GetUserFollowThread(InterType, currentPage).start();

			break;
		case 5:
		case 14:
			InterType = 2;
			menberList.clear();
			currentPage = 1;
			isRefresh = false;
			new GetUserFollowThread(InterType, currentPage).start();

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_ok:
			Intent Login = new Intent(getActivity(), LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		case R.id.img_pic:
			// 查询是否有资格成为尊享嘉宾
			Boolean isGrade = MyApp.getmInstance().isGrade();
			// An existing grade only triggers a toast; otherwise GradeActivity is opened.
			if (isGrade) { // 资格已存在
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.str_isgrade_before));
			} else { // 资格不存在
				Intent intent = new Intent(getActivity(), GradeActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {

		case R.id.lv_content:
			// The list passes the row id rather than the position, so it relies on
			// lvHistoryAdapter's item id being the index into menberList.
			gotoMemberMain((int) id);
			break;
		case R.id.gv_here:
			gotoVipMemberMain(position);
			break;
		}
	}


	private void gotoMemberMain(int position) {

		Intent intent = new Intent(getActivity(), MemberMainActivity.class);
		String uid = menberList.get(position).getUser().uid;
		intent.putExtra("uid", uid);
		getActivity().startActivity(intent);
	}

	private void gotoVipMemberMain(int position) {

		// Tapping the current user's own entry does nothing.
		if (!dataLists.get(position).uid.equals(MyApp.getmInstance().getUid())) {
			Intent intent = new Intent(getActivity(), MemberMainActivity.class);
			String uid = dataLists.get(position).uid;
			intent.putExtra("uid", uid);
			getActivity().startActivity(intent);
		}
	}

}
