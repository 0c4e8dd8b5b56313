/*
 * Shows nearby members as a grid or a list, with an auto-advancing ad banner and a horizontal
 * strip of VIP members above them. Worker threads call InterFace for neighbours, the VIP list and
 * banner ads, then post the results to myHandler on the main thread. There the message code picks
 * the update: 0 shows the loading dialog, 1 fills the member list, 11 builds the VIP strip, 111
 * fills the banner, and -1 or -2 report failures. The paging listeners, the neighbours thread and
 * the handler share currentPage, isRefresh and isLoad, and a failed page rolls currentPage back. A
 * Timer task posts to a second handler every three seconds, and that handler steps the banner one
 * item right.
 */
package com.nordezo.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.nordezo.adapter.HereGvAdapter;
import com.nordezo.adapter.ImageAdapter;
import com.nordezo.adapter.gvContentAdapter;
import com.nordezo.adapter.lvContentAdapter;
import com.nordezo.bean.DataBean;
import com.nordezo.bean.GalleryBean;
import com.nordezo.bean.MemberDataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.member.MemberMainActivity;
import com.nordezo.user.GradeActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.BetterGallery;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MyGridView1;
import com.nordezo.widget.MyListView;
import com.nordezo.widget.MyListView.OnLoadMoreListener;
import com.nordezo.widget.MyPagePullToRefreshView;
import com.nordezo.widget.MyPagePullToRefreshView.OnFooterRefreshListener;
import com.nordezo.widget.PageIndicatorView;
import com.nordezo.zhongxing.AdvertSAty;
import com.nordezo.zhongxing.R;
import com.nordezo.zhongxing.WebAty;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both onItemClick and onClick are shared by several views and dispatch on the id of the view that
 * fired.
 */
public class NeighbourFragment extends Fragment implements OnItemClickListener,
		OnClickListener, OnFooterRefreshListener {

	/**
	 * Argument key for the menu position. A value of 1 requests type 1 from the server and any
	 * other value requests type 2. The position is also passed to both content adapters and to
	 * MemberMainActivity as "type".
	 */
	public final static String MENU_POSITION = "menu_position";
	public final static String HEIGHT = "height";
	public static final int VIEWTYPE_GV = 0;
	public static final int VIEWTYPE_LV = 1;
	/**
	 * setViewType compares against this value, so asking for the type already shown does nothing.
	 */
	public int showView = VIEWTYPE_GV; // 默认为gridView
	private InfoDialog infoDialog;
	private LoadingDialog loadingDialog;
	private MyPagePullToRefreshView mRefreshView;
	private View view;
	private gvContentAdapter mAdapter;
	private Intent intent; // 页面跳转

	private LinearLayout llHead;
	private MyListView lvContent;
	private MyGridView1 gvContent;
	private GridView gvHere;
	private HereGvAdapter hGvAdapter;
	private ImageAdapter imageAdapter;

	/**
	 * These sizes are filled in by the global layout listeners in onCreateView and stay 0 until
	 * the first layout has run.
	 */
	private int LlHeight;
	private int viewHeight;
	private int viewWidht;

	private ArrayList<DataBean> dataLists; // 这里
	private int menuPosition; // 菜单位置

	/**
	 * Filter values from the fragment arguments, sent unchanged with every neighbours request; an
	 * absent argument becomes "".
	 */
	private String sex = "", add = "", job = "", edu = "", age = "", con = "";

	/**
	 * getNeighBorsThread sets isLoad while it runs, and both paging listeners skip a new request
	 * while it is set; isFirst limits the loading dialog to the first load.
	 */
	private boolean isLoad = false, noMore = false, isFirst = true;
	private int currentPage = 1;
	/**
	 * Page size sent with each neighbours request.
	 */
	private int count = 21;
	private boolean isRefresh = false;
	private BetterGallery mGallery;// 创建Gallery对象
	private PageIndicatorView mIndicator;// 创建指示器对象
	private RelativeLayout gallery_parent;
	/**
	 * One Timer serves every view this fragment creates; only the per-view task is cancelled in
	 * onDestroyView, and the timer itself is cancelled in onDestroy.
	 */
	private final Timer timer = new Timer();
	private int advert_id; // 广告ID
	private int clickNum; // 点击次数
	private TimerTask task;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner task belongs to the view; initGallery schedules a new one with the next view.
		task.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its thread and drops any tasks still scheduled.
		timer.cancel();
		Log.i("titou", "destroy main");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 会员处理
		new getVipListThread().start();
		Log.i("titou", "onResume main");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("titou", "onCreate main");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("titou", "onPause main");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadingDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		view = inflater.inflate(R.layout.fragment_main, null);

		// getArguments() must not be null here. A missing MENU_POSITION reads as 0, which maps to
		// request type 2.
		menuPosition = getArguments().getInt(MENU_POSITION);
		sex = (getArguments().getString("sex") == null ? "" : getArguments()
				.getString("sex"));
		add = (getArguments().getString("add") == null ? "" : getArguments()
				.getString("add"));
		job = (getArguments().getString("job") == null ? "" : getArguments()
				.getString("job"));
		edu = (getArguments().getString("edu") == null ? "" : getArguments()
				.getString("edu"));
		age = (getArguments().getString("age") == null ? "" : getArguments()
				.getString("age"));
		con = (getArguments().getString("con") == null ? "" : getArguments()
				.getString("con"));

		llHead = (LinearLayout) view.findViewById(R.id.ll_head);

		mRefreshView = (MyPagePullToRefreshView) view
				.findViewById(R.id.main_scroll);
		mRefreshView.setOnFooterRefreshListener(this);
		mRefreshView.setLastUpdated(new Date().toLocaleString());
		gvContent = (MyGridView1) view.findViewById(R.id.gv_content);
		gvContent.setOnItemClickListener(this);
		// The grid adapter and the list adapter are built over the same memberList object that the
		// handler fills.
		mAdapter = new gvContentAdapter(getActivity(), memberList, menuPosition,
				ImageLoader.getInstance());
		gvContent.setAdapter(mAdapter);

		lvContent = (MyListView) view.findViewById(R.id.lv_content);
		// Resets the list's refresh and load-more states before any request is made.
		lvContent.onLoadMoreComplete();
		lvContent.onRefreshComplete();
		// 设置监听器
		lvContent.setonRefreshListener(lvRfresh);
		lvContent.setOnLoadMoreListener(lvLoadMore);
		mLvAdapter = new lvContentAdapter(getActivity(), memberList,
				menuPosition, ImageLoader.getInstance());
		lvContent.setAdapter(mLvAdapter);

		// 默认使用gridView显示
		showView = VIEWTYPE_GV;

		// 获取控件宽高
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		ViewTreeObserver headTreeObserver = llHead.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so the size is taken once, on the first layout
				// pass.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				viewHeight = view.getHeight();
				viewWidht = view.getWidth();
			}
		});
		headTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				llHead.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LlHeight = llHead.getHeight();
				// viewHeight minus LlHeight is the height left below the header, which the grid
				// adapter receives in setData.
				Log.i("Height", (viewHeight - LlHeight) + "");

			}
		});
		// 设置gallery焦点
		initGallery();
		// 邻居
		new getNeighBorsThread(currentPage).start();
		return view;
	}

	// 轮播方法
	private void initGallery() {
		mGallery = (BetterGallery) view.findViewById(R.id.focus_gallery);
		mIndicator = (PageIndicatorView) view.findViewById(R.id.indicator);
		mGallery.setSoundEffectsEnabled(false);// 设置点击gallery的item时不发出声音
		imageAdapter = new ImageAdapter(getActivity());
		// Scales a 200 px banner designed for a 720 px wide screen; a 1080 px screen gives 1080 /
		// 720 * 200 = 300 px.
		float gallery_height = (Config.screenWidth / 720F) * 200;
		gallery_parent = (RelativeLayout) view
				.findViewById(R.id.gallery_parent);
		gallery_parent.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) gallery_height));
		mGallery.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) gallery_height));
		RelativeLayout.LayoutParams indicator_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the indicator 30 px above the banner's bottom edge; for a 300 px banner the top
		// margin is 270.
		indicator_params.setMargins(0, (int) gallery_height - 30, 0, 0);
		mIndicator.setLayoutParams(indicator_params);
		// The task runs on the Timer's thread, so it only sends a message and leaves the views to
		// the main-thread handler.
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 每3秒
		timer.schedule(task, 3000, 3000);
		mGallery.setAdapter(imageAdapter);
		getIndexAds();// 获取焦点图的信息

		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (galleryList == null || galleryList == null
						|| galleryList.size() <= 0) {
					return;
				} else {
					int size = galleryList.size();
					// Gallery positions can run past the ad count, so they are mapped back with
					// modulo; position 7 with 3 ads selects page 1.
					mIndicator.setCurrentPage(position % size);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 点击监听
		mGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (galleryList == null || galleryList.size() <= 0) {
					return;
				}
				int size = galleryList.size();
				// 点击事件
				clickNum = galleryList.get(position % size).getClick_num_a();
				Log.e("log", "======clickNum1===" + clickNum);

				advert_id = galleryList.get(position % size).getAdvert_id();
				Log.e("log", "======advert_id===" + advert_id);
				// The posted count is the ad's stored click count plus one, computed here from the
				// bean.
				clickNum = clickNum + 1;
				Log.e("log", "======clickNum2===" + clickNum);
				new postClickNum(clickNum, advert_id).start();
				// An ad with a non-empty URL opens WebAty with its URL and title; any other ad
				// opens AdvertSAty with its content and title.
				if (galleryList.get(position % size).getAdvert_url() != null
						&& !galleryList.get(position % size).getAdvert_url()
								.equals("")) {
					intent = new Intent(getActivity(), WebAty.class);
					intent.putExtra("WEBURL", galleryList.get(position % size)
							.getAdvert_url());
					Log.e("++++WEBURL++++++",
							"===========WEBURL======"
									+ galleryList.get(position % size)
											.getAdvert_url());
					intent.putExtra("TITLE", galleryList.get(position % size)
							.getAdvert_title());
					Log.e("++++Title++++++",
							"===========Title======"
									+ galleryList.get(position % size)
											.getAdvert_title());
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), AdvertSAty.class);
					intent.putExtra("CONTENT", galleryList.get(
							position % size).getAdvert_content());
					Log.e("++++CONTENT++++++",
							"===========CONTENT======"
									+ galleryList.get(position % size)
											.getAdvert_content());

					intent.putExtra("TITLE", galleryList.get(position % size)
							.getAdvert_title());
					Log.e("++++Title++++++",
							"===========Title======"
									+ galleryList.get(position % size)
											.getAdvert_title());
					startActivity(intent);
				}
			}
		});
	}

	// 设定每段时间更新
	private Handler handler = new Handler() {
		// Any message, whatever its what value, moves the gallery one item right by simulating a
		// right d-pad key press.
		public void handleMessage(android.os.Message msg) {
			// mGallery is null until initGallery has run, so ticks that arrive earlier are
			// ignored.
			if (mGallery != null)
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			super.handleMessage(msg);
		}
	};

	// 获取轮播图片信息线程
	private void getIndexAds() {
		new getGalleryContent().start();
	}

	private lvContentAdapter mLvAdapter;

	// 上拉刷新
	@Override
	public void onFooterRefresh(MyPagePullToRefreshView view) {
		// currentPage is raised before the request. The handler lowers it again if that page
		// fails.
		if (!isLoad) {
			currentPage++;
			new getNeighBorsThread(currentPage).start();
		}
	}

	// 下拉刷新
	private MyListView.OnRefreshListener lvRfresh = new MyListView.OnRefreshListener() {

		@Override
		public void onRefresh() {

			// A refresh asks for page 1. The reply then replaces the list and resets currentPage
			// to 1.
			isRefresh = true;
			new getNeighBorsThread(1).start();
		}
	};
	// 上拉加载更多
	private OnLoadMoreListener lvLoadMore = new OnLoadMoreListener() {
		@Override
		public void onLoadMoreListener() {
			if (!isLoad) {
				currentPage += 1;
				new getNeighBorsThread(currentPage).start();
				// Puts the list footer into its loading state until the handler calls
				// onLoadMoreComplete.
				lvContent.onLoadMoreBegin();
			}
		}
	};

	/**
	 * The handler replaces galleryList with each new reply but changes memberList in place,
	 * because both adapters hold a reference to it.
	 */
	ArrayList<GalleryBean> galleryList = new ArrayList<GalleryBean>();// 广告
	ArrayList<MemberDataBean> memberList = new ArrayList<MemberDataBean>();// list表

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Failures from the neighbours, VIP and gallery threads all land here; those of the VIP
			// and gallery threads carry arg1 1 and leave the member paging and indicators as they
			// are. Error code "00001" asks the user to log in again, and the dialog's OK button is
			// handled in onClick as tv_ok.
			case -1: // 数据加载失败
				if (loadingDialog.isShowing()) // 停止进度条
					loadingDialog.dismiss();
				if (!noMore)
					noMore = true;
				ResultBean result = (ResultBean) msg.obj;
				// Compares against Config.ERRCODE; error_code may be null, which is checked first.
				if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) { // 如果
																							// error_code==00001，便需要重新登录
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(NeighbourFragment.this);

				} else if (msg.arg1 == 1) {
					MyApp.getmInstance().ShowToast(result.message);
				} else {
					mRefreshView.onFooterRefreshComplete();
					// A failed load-more undoes its page increment: if page 3 fails, currentPage
					// goes back to 2, so the next load-more asks for page 3 again.
					if (currentPage != 1 && !isRefresh) {
						lvContent.onLoadMoreComplete();
						currentPage = currentPage - 1;
					} else {
						lvContent.onRefreshComplete();
					}
					if (isRefresh) {
						// Clears the refresh flag and fixes the page at 1 after a refresh ends.
						isRefresh = isRefresh ? false : true;
						currentPage = 1;
					}
					MyApp.getmInstance().ShowToast(result.message);
				}
				break;
			case -2:
				if (loadingDialog.isShowing()) // 停止进度条
					loadingDialog.dismiss();
				// An arg1 of 1 marks a VIP or gallery failure, which only shows a toast and leaves
				// the member list states alone.
				if (msg.arg1 == 1) {
					MyApp.getmInstance().ShowToast(
							getResources().getString(R.string.thread_faile));
					break;
				}
				mRefreshView.onFooterRefreshComplete();
				lvContent.onLoadMoreComplete();
				if (currentPage != 1 && !isRefresh) {
					lvContent.onLoadMoreComplete();
					currentPage = currentPage - 1;
				} else {
					lvContent.onRefreshComplete();
				}
				if (isRefresh) {
					isRefresh = isRefresh ? false : true;
					currentPage = 1;
				}
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			case 0:
				// The neighbours thread sends message 0 at the start of each request, but the
				// dialog only appears while isFirst is still true.
				if (isFirst && !loadingDialog.isShowing()) // 显示进度条
					loadingDialog.show();

				break;
			case 1:
				mRefreshView.onFooterRefreshComplete(); // 关闭加载更多
				if (isFirst) {
					isFirst = false;
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
				ArrayList<MemberDataBean> memberData = (ArrayList<MemberDataBean>) msg.obj;
				// A load-more page is appended, while page 1 or a refresh replaces the list; with
				// 21 per page, a successful page 2 brings memberList to 42 entries.
				if (currentPage != 1 && !isRefresh) {
					lvContent.onLoadMoreComplete();
					memberList.addAll(memberData);
				} else {
					memberList.clear();
					memberList.addAll(memberData);
					lvContent.onRefreshComplete();
					lvContent.onLoadMoreComplete();
				}
				if (isRefresh) {
					isRefresh = isRefresh ? false : true;
					currentPage = 1;
				}
				// The grid adapter also receives the measured space below the header; before the
				// first layout these values are 0.
				mAdapter.setData(memberList, viewHeight - LlHeight, viewWidht);
				mLvAdapter.setData(memberList);
				break;
			case 11:

				// Each VIP reply replaces dataLists and rebuilds the strip from the new list.
				dataLists = (ArrayList<DataBean>) msg.obj;
				initGridView2();
				break;
			case 111:

				// The banner container is shown only once an ad reply has arrived.
				gallery_parent.setVisibility(View.VISIBLE);
				galleryList = (ArrayList<GalleryBean>) msg.obj;
				imageAdapter.setData(galleryList);
				// The page count equals the ad count, which matches the modulo mapping used for
				// selection and clicks.
				mIndicator.setTotalPage(galleryList.size());

			}
		};
	};

	// 初始化head部分GridView
	private void initGridView2() {
		gvHere = (GridView) view.findViewById(R.id.gv_here);
		gvHere.setOnItemClickListener(this);
		view.findViewById(R.id.img_pic).setOnClickListener(this);
		// Sizes the strip as one row with one column per entry, each column the width of the arise
		// bitmap. For 4 entries and a 100 px bitmap the width is 4 * (100 + 5) + 5 = 425 px.
		float space = 5.0f;
		// The drawable is decoded only to read its width, which sets the column width, the item
		// size and the strip height.
		int bmpW = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.arise).getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (dataLists.size() * (bmpW + space) + space), bmpW);
		hGvAdapter = new HereGvAdapter(getActivity(), dataLists, bmpW,
				ImageLoader.getInstance());
		gvHere.setPadding((int) space, 0, 0, 0);
		gvHere.setLayoutParams(params);
		gvHere.setColumnWidth(bmpW);
		gvHere.setHorizontalSpacing((int) space);
		gvHere.setStretchMode(GridView.NO_STRETCH);
		gvHere.setNumColumns(dataLists.size());
		gvHere.setAdapter(hGvAdapter);

	}

	public void setViewType(int type) {
		switch (type) {
		case VIEWTYPE_GV: // 使用grideView
			// Each switch builds a new adapter over the same memberList; only the grid adapter is
			// also given the measured sizes.
			if (showView != VIEWTYPE_GV) {
				showView = VIEWTYPE_GV;
				gvContent.setVisibility(View.VISIBLE);
				lvContent.setVisibility(View.GONE);
				mAdapter = new gvContentAdapter(getActivity(), memberList,
						menuPosition, ImageLoader.getInstance());
				gvContent.setAdapter(mAdapter);
				mAdapter.setData(memberList, viewHeight - LlHeight, viewWidht);
				gvContent.setOnItemClickListener(this);
			}
			break;
		case VIEWTYPE_LV: // 使用listView
			if (showView != VIEWTYPE_LV) {
				showView = VIEWTYPE_LV;
				gvContent.setVisibility(View.GONE);
				lvContent.setVisibility(View.VISIBLE);
				mLvAdapter = new lvContentAdapter(getActivity(), memberList,
						menuPosition, ImageLoader.getInstance());
				lvContent.setAdapter(mLvAdapter);
				lvContent.setOnItemClickListener(this);
			}
			break;
		default:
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
			// An account already graded gets a toast; any other account is sent to GradeActivity.
			Boolean isGrade = MyApp.getmInstance().isGrade();
			if (isGrade) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.str_isgrade_before));
			} else {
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
		case R.id.gv_here:
			gotoVipMemberMain(position);
			break;
		case R.id.gv_content:
		case R.id.lv_content:
			// The row id, cast to int, serves as the index into memberList for both the grid and
			// the list.
			gotoMemberMain((int) id);
			break;
		}
	}

	// 进入member主界面
	private void gotoMemberMain(int position) {
		Intent intent = new Intent(getActivity(), MemberMainActivity.class);
		intent.putExtra("uid", memberList.get(position).getUser().uid);
		intent.putExtra("type", menuPosition);
		getActivity().startActivity(intent);
	}

	// 进入vipMember主界面
	private void gotoVipMemberMain(int position) {
		// A tap on the signed-in user's own VIP entry does nothing; the entry's uid must not be
		// null for the equals call.
		if (!dataLists.get(position).uid.equals(MyApp.getmInstance().getUid())) {
			Intent intent = new Intent(getActivity(), MemberMainActivity.class);
			intent.putExtra("uid", dataLists.get(position).uid);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 焦点滚动图片信息
	 */
	private class getGalleryContent extends Thread {
		@Override
		public void run() {
			// The network call runs on this worker thread, and only the resulting message reaches
			// the main thread.
			ResultBean result = InterFace.getGalleryImg();
			if (result != null) {
				if (result.status == 1) {
					ArrayList<GalleryBean> datalist = ParasJson
							.ParaGalleryImg(result);
					Message msg = new Message();
					msg.what = 111;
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
				// A null result is posted as -2 with arg1 1, so the handler only shows a toast.
				myHandler.sendMessage(myHandler.obtainMessage(-2, 1, 0));
			}
		}

	}

	private class getNeighBorsThread extends Thread {
		int page;

		public getNeighBorsThread(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			// isLoad covers the whole request and is cleared after the reply is posted, whether
			// the request succeeded or failed.
			isLoad = true;
			// 提交进度条
			myHandler.sendEmptyMessage(0);
			// type 1,vip 2,member
			int type = 0;
			// Menu position 1 asks for type 1 and every other position asks for type 2.
			if (menuPosition == 1) {
				type = 1;
			} else {
				type = 2;
			}

			double latitude = MyApp.getmInstance().getLatitude(); // 纬度
			double longitude = MyApp.getmInstance().getLongitude(); // 经度
			// Coordinates are sent as decimal strings along with the filters, the page size and
			// the requested page.
			ResultBean result = InterFace.getNeighbors(latitude + "", longitude
					+ "", sex, add, job, edu, age, con, count, page, type, "");
			if (result != null) {
				if (result.status == 1) {
					ArrayList<MemberDataBean> userDatas = ParasJson
							.ParaMemberData(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = userDatas;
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
			isLoad = false;
		}
	}

	private class getVipListThread extends Thread {
		public void run() {
			// Failures are posted with arg1 1, so a VIP error never changes the member paging
			// state.
			ResultBean result = InterFace.getVipList();
			if (result != null) {
				if (result.status == 1) {
					ArrayList<DataBean> datalist = ParasJson
							.ParaVipList(result);
					Message msg = new Message();
					msg.what = 11;
					msg.obj = datalist;
					myHandler.sendMessage(msg);
				} else { // 数据失败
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

	// 广告发送线程推广
	private class postClickNum extends Thread {
		int click;
		int advert_id;
		int type;

		public postClickNum(int click, int advert_id) {
			this.click = click;
			this.advert_id = advert_id;
		}

		public void run() {
			Log.e("log", "======click===" + click);
			// Posts the click count for the ad from a worker thread, and the call's result is not
			// used.
			InterFace.postClik(1, click, advert_id);

		}

	}

}
