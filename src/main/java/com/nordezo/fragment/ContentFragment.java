/*
 * Shows a paged member list with pull-to-refresh and load-more, plus a single-row grid of VIP
 * members above it. Worker threads call InterFace off the main thread and post coded messages to
 * myHandler, which alone updates the views and the shared paging state (menberList, currentPage,
 * isRefresh). setViewType turns the menu position argument into a request type and loads page 1.
 * onResume refetches the VIP grid each time. Taps on either list open MemberMainActivity for the
 * chosen uid.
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

public class ContentFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

	public static final String HEIGHT = "height";
	public static final String MENU_POSITION = "menu_position";
	public int showView = VIEWTYPE_GV; //第几个fragment
	public static final int VIEWTYPE_GV = 0;
	public static final int VIEWTYPE_LV = 1;
	
	private View view;
	private int menuPosition;
	private MyListView lvContent;
	private GridView gvHere;
	private lvHistoryAdapter historyAdapter;
	private HereGvAdapter hGvAdapter;
	
	private ArrayList<MemberDataBean> menberList = new ArrayList<MemberDataBean>();
	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	/**
	 * Request type for GetUserFollowThread, set only by setViewType: 1 for menu positions 4 and 8,
	 * 2 for 5 and 14; it stays 0 for other positions.
	 */
	private int InterType;
	/**
	 * Last page requested. Load-more raises it before asking, and a failed load-more lowers it
	 * again.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * True while a pull-to-refresh request is pending. Any reply to that request clears it and
	 * puts currentPage back to 1.
	 */
	private boolean isRefresh = false;
	/**
	 * Pull-to-refresh reloads page 1 with isRefresh set, and the reply replaces the list
	 * instead of appending to it.
	 */
	private MyListView.OnRefreshListener lvRfresh = new MyListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			isRefresh = true;
			new GetUserFollowThread(InterType, 1).start();
		}
	};
	private MyListView.OnLoadMoreListener lvLoadMore = new MyListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMoreListener() {
			// The page is raised before the request so the handler sees currentPage != 1 and
			// appends. If page 3 fails, the handler lowers it to 2, and the next load-more asks
			// for 3 again.
			currentPage = currentPage +1;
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
		// getArguments() must hold MENU_POSITION; with no arguments bundle this call throws.
		menuPosition = getArguments().getInt(MENU_POSITION); 
		gvHere = (GridView)view.findViewById(R.id.gv_here); 
		gvHere.setOnItemClickListener(this);
		
		lvContent = (MyListView)view.findViewById(R.id.lv_content); 		
		lvContent.setOnItemClickListener(this);
		
		historyAdapter = new lvHistoryAdapter(getActivity(), menberList, ImageLoader.getInstance());		
		lvContent.setAdapter(historyAdapter);
		lvContent.setonRefreshListener(lvRfresh);
		lvContent.setOnLoadMoreListener(lvLoadMore);
		// Both indicators start in their finished state before the first load.
		lvContent.onLoadMoreComplete();
		lvContent.onRefreshComplete();
		showView = VIEWTYPE_GV;
		// Starts the first request only for positions 4, 5, 8 and 14; any other position leaves
		// the list empty.
		setViewType(menuPosition);
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The VIP grid is fetched again on every resume, so it is rebuilt each time the fragment
		// returns.
		new getVipListThread().start();
		Log.i("titou", "onResume main");
	}


	/** VIP会员列表 */
	private ArrayList<DataBean> dataLists;
	
	private void initGridView2() {
		view.findViewById(R.id.img_pic).setOnClickListener(this); 
		// The drawable is decoded only to read its width, which sets both the cell width and the
		// row height.
		int bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.arise).getWidth(); 
		
		// The width fits n cells, a 5 px gap after each and the 5 px left padding. For example,
		// bmpW 100 and 3 items give 300 + 15 + 5 = 320.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bmpW * dataLists.size() + (5 * dataLists.size()) + 5, bmpW);
		hGvAdapter = new HereGvAdapter(getActivity(), dataLists, bmpW, ImageLoader.getInstance());
		gvHere.setPadding(5, 0, 0, 0);
		gvHere.setLayoutParams(params);
		gvHere.setColumnWidth(bmpW);
		gvHere.setHorizontalSpacing(5);
		gvHere.setStretchMode(GridView.NO_STRETCH);
		// One column per item keeps every VIP entry in a single row.
		gvHere.setNumColumns(dataLists.size());
		gvHere.setAdapter(hGvAdapter);		
	}
	/**
	 * Each handled case clears the list, resets the paging state and fetches page 1 of its request
	 * type. Values other than 4, 5, 8 and 14 change nothing.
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
	
	
	/**
	 * Worker threads post here so that views are touched only on this handler's thread. Codes are
	 * 0 for a started request, 1 for member data, -1 for a server reply with status other than 1,
	 * -2 for no reply, and 11 for VIP data. The VIP thread also posts -1 and -2, with arg1 1, and
	 * those leave the member list's paging and indicators as they are.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Only a page-1 request changes the UI here. A plain first load hides the list
				// behind the loading dialog, while a refresh only resets the indicators.
				if (currentPage == 1) {
					if (isRefresh) {
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
					}else {
						lvContent.setVisibility(View.INVISIBLE);
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
						loadingDialog.show();
					}
				}											
				break;
			case -1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ResultBean result = (ResultBean)msg.obj;
				// A Config.ERRCODE reply asks the user to log in again. The dialog's OK click
				// comes to this fragment's onClick.
				if (result.error_code != null  && result.error_code.equals(Config.ERRCODE)) {
					infoDialog.show();
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(ContentFragment.this);
				}else if (msg.arg1 == 1) {
					MyApp.getmInstance().ShowToast(result.message);
				}else {
					// A failed first page shows the list again, so it can be pulled to retry.
					lvContent.setVisibility(View.VISIBLE);
					if (currentPage != 1 && !isRefresh) {//判断是否是刷新或者上拉刷新
						lvContent.onLoadMoreComplete();
						// Rolls the page back so the failed page is requested again by the next
						// load-more.
						currentPage -= 1;
					}else {
						lvContent.onRefreshComplete();
					}
					lvContent.onLoadMoreComplete();
					if (isRefresh) {
						isRefresh = isRefresh ? false : true;
						currentPage = 1;
					}							
					MyApp.getmInstance().ShowToast(result.message);
				}					
				break;
			case -2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				// A VIP-list failure stops after the toast.
				if (msg.arg1 == 1) {
					break;
				}
				lvContent.setVisibility(View.VISIBLE);
				lvContent.onLoadMoreComplete();
				if (currentPage != 1 && !isRefresh) {//判断是否是刷新或者上拉刷新
					lvContent.onLoadMoreComplete();
					currentPage -= 1;
				}else {
					lvContent.onRefreshComplete();
				}
				if (isRefresh) {
					isRefresh = isRefresh ? false : true;
					currentPage = 1;
				}
				break;
			case 1:
				ArrayList<MemberDataBean> menberData = (ArrayList<MemberDataBean>)msg.obj;
				ArrayList<MemberDataBean>menberDatas = new ArrayList<MemberDataBean>();
				// Null entries in the parsed list are dropped before they reach the adapter.
				for (int i = 0; i < menberData.size(); i++) {
					MemberDataBean mem = menberData.get(i);
					if (mem != null) {
						menberDatas.add(mem);
					}
				}
				
				// A load-more reply (page above 1, no refresh) is appended. A refresh or a
				// first-page reply replaces the whole list.
				if (currentPage != 1 || isRefresh) {//判断是否是刷新或者上拉刷新
					if (!isRefresh) {
						lvContent.onLoadMoreComplete();
						menberList.addAll(menberDatas);
					}else {
						menberList.clear();
						menberList.addAll(menberDatas);
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
					}				
					
				}else {
					menberList.clear();
					menberList.addAll(menberDatas);
					lvContent.onRefreshComplete();
					lvContent.onLoadMoreComplete();
				}
				if (isRefresh) {
					isRefresh = isRefresh ? false : true;
					currentPage = 1;
				}		
				lvContent.setVisibility(View.VISIBLE);
				// The adapter is handed the same menberList that gotoMemberMain indexes into.
				historyAdapter.setData(menberList);
				loadingDialog.dismiss();
				break;
			case 11: //VIP会员列表显示
				// dataLists is replaced before the grid is rebuilt; gotoVipMemberMain indexes into
				// it.
				dataLists = (ArrayList<DataBean>)msg.obj;
				initGridView2();
				break;
			}
		}
		
	};

	/**
	 * Runs one member-list request. It posts 0 first, then 1 with the parsed members, -1 with a
	 * non-success result, or -2 when no result came back.
	 */
	private class GetUserFollowThread extends Thread {

		int type;
		int page ;
		
		public GetUserFollowThread(int type, int page) {
			super();
			this.type = type;
			this.page = page;
		}

		@Override
		public void run() {
			myHandler.sendEmptyMessage(0);
			
			ResultBean result = null;
			// Positions 4 and 5 ask for the follow list; every other position, such as 8 or 14,
			// asks for the history list.
			if (menuPosition == 4 || menuPosition == 5) {
				result = InterFace.getUserFollow(type, pageSize, page);
			}else {
				result = InterFace.getHistoryList(type, pageSize, page);
			}
			
			if (result != null) {
				if (result.status == 1) {
					// Parsing runs on this worker thread, so the handler only gets the finished
					// list.
					ArrayList<MemberDataBean> memberData = ParasJson.ParaMemberData(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = memberData;
					myHandler.sendMessage(msg);
				}else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}else {
				myHandler.sendEmptyMessage(-2); //失败
			}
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
			Boolean isGrade =  MyApp.getmInstance().isGrade();
			if (isGrade) {
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_isgrade_before));
			}else {
				Intent intent = new Intent(getActivity(),GradeActivity.class);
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
			// The row id, not the position, is used as the index into menberList.
			gotoMemberMain((int)id);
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
		// The menu position is passed on as "type" along with the uid.
		intent.putExtra("type", menuPosition);
		getActivity().startActivity(intent);
		
	}
	
	private void gotoVipMemberMain(int position) {
		// Tapping the current user's own VIP entry does nothing.
		if (!dataLists.get(position).uid.equals(MyApp.getmInstance().getUid())) {
			Intent intent = new Intent(getActivity(), MemberMainActivity.class);
			String uid = dataLists.get(position).uid;
			intent.putExtra("uid", uid);
			getActivity().startActivity(intent);
		}
	}
	
	
	/**
	 * Fetches the VIP list without posting 0, so no loading dialog appears. Its failures carry
	 * arg1 1 so the handler keeps the member list's state.
	 */
	private class getVipListThread extends Thread {

		@Override
		public void run() {
			ResultBean result = InterFace.getVipList();
			if (result != null) {
				if (result.status == 1) {
					ArrayList<DataBean> datalist = ParasJson.ParaVipList(result);
					Message msg = new Message();
					msg.what = 11;
					msg.obj = datalist;
					myHandler.sendMessage(msg);
				}else {
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = 1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}else {
				// obtainMessage sets arg1 to 1, like the -1 message above.
				myHandler.sendMessage(myHandler.obtainMessage(-2, 1, 0));
			}
		}
		
	}
	
}
