/*
 * Shows a paged list of members and, above it, a one-row grid of VIP members. Background threads
 * call InterFace and post Messages to myHandler, which runs on the UI thread and owns all updates
 * to menberList, currentPage, isRefresh and the dialogs. onCreateView calls setViewType, which
 * picks InterType from the menu position and starts the first page load. onResume starts a
 * VIP-list fetch each time. Messages from the VIP thread carry arg1 = 1, so the handler keeps them
 * away from the list's paging.
 */
package com.nordezo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * 我瞧过啦，谁看过我
 */
public class LookMeFragment extends Fragment implements  OnItemClickListener ,OnClickListener{
	/**
	 * Argument key read in onCreateView; positions 4 and 5 load follows, 8 and 14 load history,
	 * and any other value loads no list.
	 */
	public static final String MENU_POSITION = "menu_position";
	public static final String HEIGHT = "height";
	public static final int VIEWTYPE_GV = 0;
	public static final int VIEWTYPE_LV = 1;
	private View view;
	private int menuPosition;
	public int showView = VIEWTYPE_GV;
	private GridView gvHere;
	private MyListView lvContent;
	private HereGvAdapter hGvAdapter;
	private lvHistoryAdapter historyAdapter;
	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	/**
	 * The same list object is handed to historyAdapter in onCreateView, and it is only changed on
	 * the UI thread.
	 */
	private ArrayList<MemberDataBean> menberList = new ArrayList<MemberDataBean>();
	private ArrayList<DataBean> dataLists;
	/**
	 * currentPage starts at 1, and a failed load-more steps it back. Every request asks for
	 * pageSize (20) rows, and InterType is 1 or 2 as set by setViewType.
	 */
	private int currentPage=1,pageSize=20,InterType;
	/**
	 * Stays true from a pull-to-refresh until the handler's next result, which clears it and sets
	 * currentPage back to 1.
	 */
	private boolean isRefresh=false;

	// 刷新ListView
	private MyListView.OnRefreshListener lvRfresh = new MyListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A refresh always asks for page 1, but currentPage keeps its value until the handler
			// resets it.
			isRefresh=true;
			new GetUserFollowThread(InterType,1).start();
		}
	};
	// 加载更多ListView
	private MyListView.OnLoadMoreListener lvLoadMore = new MyListView.OnLoadMoreListener() {

		@Override
		public void onLoadMoreListener() {
			// The page is advanced before the request, so the failure cases step it back; for
			// example, a failed page 3 leaves currentPage at 2.
			currentPage++;
			new GetUserFollowThread(InterType,currentPage).start();
			lvContent.onLoadMoreBegin();

		}
	};
	// 刷新的
	private Handler myHandler = new Handler() {
		// Handles code 0 (list request started), 1 (list rows), 11 (VIP rows), -1 (server status
		// not 1) and -2 (no result at all).
		public void handleMessage(android.os.Message msg) {
			// A fragment left before the answer came has no activity left to show it in.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 0: {
				// A first-page load without pull-to-refresh hides the list and shows the loading
				// dialog until case 1, -1 or -2 makes the list visible again.
				if(currentPage==1){
					if(isRefresh){
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
					}else{
						lvContent.setVisibility(View.INVISIBLE);
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
						loadingDialog.show();
					}
				}
			}break;
			// If error_code equals Config.ERRCODE, the dialog's OK button (tv_ok) reaches onClick,
			// which opens LoginActivity.
			case -1:{
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				lvContent.setVisibility(View.VISIBLE);
				ResultBean result = (ResultBean) msg.obj;
				if (result.error_code != null&& result.error_code.equals(Config.ERRCODE)) {
					infoDialog.show();
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(LookMeFragment.this);
				} else if (msg.arg1 == 1) {
					// The VIP strip's failure leaves the list's paging as it is.
					MyApp.getmInstance().ShowToast(result.message);
				} else {
					if(currentPage==1||isRefresh){
						if(isRefresh){
							lvContent.onRefreshComplete();
						}else{
							lvContent.onRefreshComplete();
						}
					}else{
						lvContent.onLoadMoreComplete();
						currentPage--;
					}
					lvContent.onLoadMoreComplete();
					if(isRefresh){
						// Inside this branch the expression always sets the flag to false.
						isRefresh=(isRefresh)?false:true;
						currentPage=1;
					}
					MyApp.getmInstance().ShowToast(result.message);
				}
			}break;
			case -2:{
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				lvContent.setVisibility(View.VISIBLE);
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				// arg1 = 1 marks a failed VIP fetch, so the list's paging state is left untouched.
				if (msg.arg1 == 1) {
					break;
				}
				lvContent.onLoadMoreComplete();
				if(currentPage==1||isRefresh){
					if(isRefresh){
						lvContent.onRefreshComplete();
					}else{
						lvContent.onRefreshComplete();
					}
				}else{
					lvContent.onLoadMoreComplete();
					currentPage--;
				}
				if(isRefresh){
					isRefresh=(isRefresh)?false:true;
					currentPage=1;
				}
			}break;
			// Null entries are dropped. Page 1 or a refresh replaces the list, and a later page
			// appends; for example, 40 rows plus a third page of 20 gives 60.
			case 1: {
				ArrayList<MemberDataBean> menberData=(ArrayList<MemberDataBean>)msg.obj;
				ArrayList<MemberDataBean> menberDatas=new ArrayList<MemberDataBean>();
				for(int i=0;i<menberData.size();i++){
					MemberDataBean mem=menberData.get(i);
					if(mem!=null){
						menberDatas.add(mem);
					}
				}			
				if(currentPage==1||isRefresh){
					if(isRefresh){
						menberList.clear();
						menberList.addAll(menberDatas);
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
					}else{
						menberList.clear();
						menberList.addAll(menberDatas);
						lvContent.onRefreshComplete();
						lvContent.onLoadMoreComplete();
					}
				}else{
					lvContent.onLoadMoreComplete();
					menberList.addAll(menberDatas);
				}
				if(isRefresh){
					isRefresh=(isRefresh)?false:true;
					currentPage=1;
				}
				lvContent.setVisibility(View.VISIBLE);
				historyAdapter.setData(menberList);
				// Dismissed even when it was never shown, as happens after a pull-to-refresh.
				loadingDialog.dismiss();
			}
				break;
			// Each VIP result replaces dataLists and rebuilds the grid from scratch.
			case 11: {
				dataLists = (ArrayList<DataBean>) msg.obj;
				initGridView2();
			}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the VIP grid is fetched and rebuilt each time the fragment
		// comes back.
		new getVipListThread().start();
		Log.i("titou", "onResume main");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialogs must exist before setViewType starts a thread, because handler case 0 shows
		// loadingDialog.
		loadingDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		view = inflater.inflate(R.layout.fragment_content, null);
		// Requires arguments that hold MENU_POSITION; if the key is missing, getInt returns 0 and
		// no list is loaded.
		menuPosition = getArguments().getInt(MENU_POSITION);
		gvHere = (GridView) view.findViewById(R.id.gv_here);
		gvHere.setOnItemClickListener(this);
		lvContent = (MyListView) view.findViewById(R.id.lv_content);
		lvContent.setOnItemClickListener(this);
		historyAdapter = new lvHistoryAdapter(getActivity(),menberList, ImageLoader.getInstance());
		lvContent.setAdapter(historyAdapter);
		lvContent.setonRefreshListener(lvRfresh);
		lvContent.setOnLoadMoreListener(lvLoadMore);
		lvContent.onLoadMoreComplete();
		lvContent.onRefreshComplete();
		showView = VIEWTYPE_GV;
		setViewType(menuPosition);
		return view;
	}

	private void initGridView2() {
		// The header image only becomes clickable once the first VIP result has arrived.
		view.findViewById(R.id.img_pic).setOnClickListener(this);
		Bitmap dBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.arise);
		int bmpW = dBitmap.getWidth();
		// One square cell per VIP, bmpW wide, with 5 px gaps; for example, bmpW 100 and 3 VIPs
		// give a grid (105 × 3) + 5 = 320 px wide and 100 px tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				((bmpW + 5) * dataLists.size()) + 5, bmpW);
		hGvAdapter = new HereGvAdapter(getActivity(), dataLists, bmpW,
				ImageLoader.getInstance());
		gvHere.setPadding(5, 0, 0, 0);
		gvHere.setLayoutParams(params);
		gvHere.setColumnWidth(bmpW);
		gvHere.setHorizontalSpacing(5);
		gvHere.setStretchMode(GridView.NO_STRETCH);
		gvHere.setNumColumns(dataLists.size());
		gvHere.setAdapter(hGvAdapter);
	}

	/**
	 * Positions 4 and 8 use type 1, 5 and 14 use type 2; each resets the list and paging and then
	 * requests page 1.
	 */
	public void setViewType(int position) {
		switch (position) {
		case 4:
		case 8:
			InterType=1;
			menberList.clear();
			currentPage=1;
			isRefresh=false;
			new GetUserFollowThread(InterType,currentPage).start();
			break;
		case 5:
		case 14:
			InterType=2;
			menberList.clear();
			currentPage=1;
			isRefresh=false;
			new GetUserFollowThread(InterType,currentPage).start();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok: {
			Intent Login = new Intent(getActivity(), LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
		}break;
		case R.id.img_pic: {
			Boolean isGrade=MyApp.getmInstance().isGrade();
			// Members already graded get a toast; others go to GradeActivity.
			if(isGrade){
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_isgrade_before));
			}else{
				Intent intent=new Intent(getActivity(),GradeActivity.class);
				startActivity(intent);
			}
		}break;
		default:
			break;
		}
	}

	// 列表和宫格的点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_content:{
			// The row id, not the position, is used as the index into menberList.
			gotoMemberMain((int) id);
		}
			break;
		case R.id.gv_here:{
			gotoVipMemberMain(position);
		}
			break;
		default:
			break;
		}
	}

	private void gotoMemberMain(int position) {
		Intent intent=new Intent(getActivity(),MemberMainActivity.class);
		String uid=menberList.get(position).getUser().uid;
		intent.putExtra("uid", uid);
		getActivity().startActivity(intent);
	}
	
	
	private void gotoVipMemberMain(int position) {
		// Tapping your own entry in the VIP grid does nothing.
		if(!dataLists.get(position).uid.equals(MyApp.getmInstance().getUid())){
			Intent intent=new Intent(getActivity(),MemberMainActivity.class);
			String uid=dataLists.get(position).uid;
			intent.putExtra("uid", uid);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Posts 0 before the request, then exactly one of 1, -1 or -2 once it returns.
	 */
	private class GetUserFollowThread extends Thread{
		int type;
		int page;
		public GetUserFollowThread(int type,int page){
			this.type=type;
			this.page=page;
		}
		@Override
		public void run() {
			myHandler.sendEmptyMessage(0);
			ResultBean result=null;
			// Menu positions 4 and 5 call the follow endpoint; every other position uses the
			// history endpoint.
			if(menuPosition==4||menuPosition==5){
				result= InterFace.getUserFollow(type,pageSize,page);
				}else{
					result= InterFace.getHistoryList(type,pageSize,page);
				}
			if(result!=null){
				if(result.status==1){
					ArrayList<MemberDataBean> memberData=ParasJson.ParaMemberData(result);
					Message msg=new Message();
					msg.what=1;
					msg.obj=memberData;
					myHandler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.what=-1;
					msg.obj=result;
					myHandler.sendMessage(msg);
				}
			}else{
				myHandler.sendEmptyMessage(-2);
			}
		}
		
	}
	// 获取VIP列表
	private class getVipListThread extends Thread {
		public getVipListThread() {
		}

		@Override
		public void run() {
			ResultBean result = InterFace.getVipList();
			if (result != null) {
				if (result.status == 1) {
					ArrayList<DataBean> datalist =ParasJson.ParaVipList(result);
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
}
