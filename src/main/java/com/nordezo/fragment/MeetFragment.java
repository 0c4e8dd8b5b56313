/*
 * Shows a paged set of nearby members, switchable between a grid and a list, under a rotating
 * advert banner and a one-row strip of VIP members. Three worker threads fetch members, VIP
 * entries and banner items through InterFace, and each posts its outcome as a coded Message to
 * myHandler, which updates adapters, paging flags and dialogs on the main thread. memberList is
 * shared by both content adapters, so every page lands in one list that either view reads. Paging
 * state (currentPage, isLoad, isRefresh) is advanced by footer and list callbacks before a fetch
 * and rolled back by the handler when a fetch fails. A Timer posts to a second handler every three
 * seconds to step the banner.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.nordezo.widget.MyPagePullToRefreshView;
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
 * Must be created with an arguments bundle, because onCreateView reads MENU_POSITION and the
 * optional filter strings from it without a null check.
 */
public class MeetFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, MyPagePullToRefreshView.OnFooterRefreshListener {
	public static final int VIEWTYPE_GV = 0;
	public static final int VIEWTYPE_LV = 1;
	/**
	 * Tracks which content view is visible so setViewType only rebuilds when the requested type
	 * differs; onCreateView resets it to the grid.
	 */
	public int showView = VIEWTYPE_GV;
	private View view;
	private MyGridView1 gvContent;
	private MyListView lvContent;
	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;
	private MyPagePullToRefreshView mRefreshView;
	public static final String MENU_POSITION = "menu_position";
	public static final String HEIGHT = "height";
	/**
	 * viewHeight, LlHeight and viewWidht are filled by one-shot layout listeners; before the first
	 * layout they are 0, and the grid adapter receives viewHeight - LlHeight as its height.
	 */
	private int viewHeight;
	private int LlHeight;
	private int viewWidht;
	private int menuPosition;
	private LinearLayout llHead;
	private gvContentAdapter mAdapter;
	private lvContentAdapter mLvAdapter;
	private HereGvAdapter hGvAdapter;
	/**
	 * Search filters copied from the arguments; a missing key becomes an empty string, and all six
	 * are passed unchanged to every neighbours request.
	 */
	private String sex = "";
	private String add = "";
	private String job = "";
	private String edu = "";
	private String age = "";
	private String con = "";
	/**
	 * Set by the neighbours thread for the length of its request; footer and load-more callbacks
	 * skip a new page while it is true.
	 */
	private boolean isLoad = false;
	private boolean noMore = false;
	/**
	 * The loading dialog is shown only until the first page of members arrives.
	 */
	private boolean isFirst = true;
	/**
	 * Page number of the last requested member page; it is bumped before a load-more fetch and
	 * decremented again if that fetch fails.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent with each neighbours request.
	 */
	private int count = 21;
	/**
	 * Marks a pull-to-refresh so the next reply replaces memberList and resets paging to page 1.
	 */
	private boolean isRefresh = false;
	private GridView gvHere;
	private ArrayList<DataBean> dataLists;
	private BetterGallery mGallery;
	private PageIndicatorView mIndicator;
	private TimerTask task;
	/**
	 * One Timer serves the fragment for its whole life; once cancelled in onDestroy it accepts no
	 * further tasks.
	 */
	private final Timer timer = new Timer();
	private ImageAdapter imageAdapter;
	private Intent intent;
	private int clickNum;
	/**
	 * Hold the count and advert id of the most recent banner click, handed to postClickNum.
	 */
	private int advert_id;
	private RelativeLayout gallery_parent;
	// Advances the gallery by one item on each timer tick
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mGallery != null) {
				// Feeding a right-arrow key code to the gallery moves its selection one item
				// forward; the message contents are not read.
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner task belongs to the view; initGallery schedules a new one with the next view.
		task.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The Timer's background thread lives until cancelled, so it is stopped here rather than
		// with each view.
		timer.cancel();
		Log.i("titou", "destroy main");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("titou", "onCreate main");
	}

	public void onResume() {
		super.onResume();
		// The VIP strip is refetched on every resume, and each successful reply rebuilds gv_here
		// through message 11.
		new getVipListThread().start();
		Log.i("titou", "onResume main");
	};

	public void onPause() {
		super.onPause();
		Log.i("titou", "onPause main");
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadingDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		view = inflater.inflate(R.layout.fragment_main, null);
		// A missing MENU_POSITION reads as 0, which the neighbours thread maps to request type 2.
		menuPosition = getArguments().getInt(MENU_POSITION);
		sex = getArguments().getString("sex") == null ? "" : getArguments()
				.getString("sex");
		add = getArguments().getString("add") == null ? "" : getArguments()
				.getString("add");
		job = getArguments().getString("job") == null ? "" : getArguments()
				.getString("job");
		edu = getArguments().getString("edu") == null ? "" : getArguments()
				.getString("edu");
		age = getArguments().getString("age") == null ? "" : getArguments()
				.getString("age");
		con = getArguments().getString("con") == null ? "" : getArguments()
				.getString("con");
		llHead = (LinearLayout) view.findViewById(R.id.ll_head);
		gvContent = (MyGridView1) view.findViewById(R.id.gv_content);
		gvContent.setOnItemClickListener(this);
		mAdapter = new gvContentAdapter(getActivity(), memberList, menuPosition,
				ImageLoader.getInstance());
		gvContent.setAdapter(mAdapter);
		mRefreshView = (MyPagePullToRefreshView) view
				.findViewById(R.id.main_scroll);
		mRefreshView.setOnFooterRefreshListener(this);
		mRefreshView.setLastUpdated(new Date().toLocaleString());
		lvContent = (MyListView) view.findViewById(R.id.lv_content);
		lvContent.onLoadMoreComplete();
		lvContent.onRefreshComplete();
		// The list gets refresh and load-more listeners here, but its item click listener is only
		// set when setViewType switches to the list.
		lvContent.setonRefreshListener(lvRfresh);
		lvContent.setOnLoadMoreListener(lvLoadMore);
		mLvAdapter = new lvContentAdapter(getActivity(), memberList,
				menuPosition, ImageLoader.getInstance());
		lvContent.setAdapter(mLvAdapter);
		// A recreated view starts in grid mode again, whatever was shown before.
		showView = VIEWTYPE_GV;
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		ViewTreeObserver headTreeObserver = llHead.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first call so the size is captured once, from the first completed
				// layout.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				viewHeight = view.getHeight(); // 获取高度
				viewWidht = view.getWidth();
			}
		});
		headTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				llHead.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				LlHeight = llHead.getHeight(); // 获取高度

				Log.i("Height", "" + (viewHeight - LlHeight));
			}
		});
		initGallery();
		// currentPage is a field, so a view rebuilt on the same fragment instance requests the
		// page it last reached rather than page 1.
		new getNeighBorsThread(currentPage).start();
		return view;
	}

	private void initGallery() {
		mGallery = (BetterGallery) view.findViewById(R.id.focus_gallery);
		mIndicator = (PageIndicatorView) view.findViewById(R.id.indicator);
		mGallery.setSoundEffectsEnabled(false);
		imageAdapter = new ImageAdapter(getActivity());
		// Keeps the banner at a 720:200 ratio of the screen width, e.g. a 1080 px wide screen
		// gives a 300 px tall banner.
		float gallery_height = (Config.screenWidth / 720f) * 200;
		gallery_parent = (RelativeLayout) view
				.findViewById(R.id.gallery_parent);
		gallery_parent.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) (gallery_height)));
		mGallery.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) (gallery_height)));
		// Each tick only posts a message; the gallery is moved on the main thread by handler,
		// since a TimerTask runs on the timer's own thread.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// First step after 3 s, then every 3 s until onDestroyView cancels this task.
		timer.schedule(task, 3000, 3000);
		mGallery.setAdapter(imageAdapter);
		getIndexAds();
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (galleryList != null && galleryList.size() > 0) {
					int len = galleryList.size();
					// Positions wrap over the list size, e.g. with 3 items position 7 selects
					// indicator page 1.
					mIndicator.setCurrentPage(position % len);
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (galleryList != null && galleryList.size() > 0) {
					int len = galleryList.size();
					// The count sent is the item's stored count plus one, e.g. a stored 5 is
					// posted as 6, on its own thread before the advert opens.
					clickNum = galleryList.get(position % len).getClick_num_a();
					Log.e("log", "======clickNum1===" + clickNum);
					advert_id = galleryList.get(position % len).getAdvert_id();
					Log.e("log", "======advert_id===" + advert_id);
					clickNum++;
					Log.e("log", "======clickNum2===" + clickNum);
					new postClickNum(clickNum, advert_id).start();
					// Items without a URL open their content and title in AdvertSAty; the rest
					// open the URL in WebAty.
					if (galleryList.get(position % len).getAdvert_url() == null
							|| galleryList.get(position % len).getAdvert_url()
									.equals("")) {
						intent = new Intent(getActivity(), AdvertSAty.class);
						intent.putExtra("CONTENT", galleryList
								.get(position % len).getAdvert_content());
						Log.e("++++CONTENT++++++",
								"===========CONTENT======"
										+ galleryList.get(position % len)
												.getAdvert_content());
						intent.putExtra("TITLE",
								galleryList.get(position % len)
										.getAdvert_title());
						Log.e("++++Title++++++",
								"===========Title======"
										+ galleryList.get(position % len)
												.getAdvert_title());
						startActivity(intent);
					} else {
						intent = new Intent(getActivity(), WebAty.class);
						intent.putExtra("WEBURL", galleryList
								.get(position % len).getAdvert_url());
						Log.e("++++WEBURL++++++",
								"===========WEBURL======"
										+ galleryList.get(position % len)
												.getAdvert_url());
						intent.putExtra("TITLE",
								galleryList.get(position % len)
										.getAdvert_title());
						Log.e("++++Title++++++",
								"===========Title======"
										+ galleryList.get(position % len)
												.getAdvert_title());
						startActivity(intent);
					}

				}

			}
		});

	}

	private void getIndexAds() {
		// The fetch runs off the main thread; its items come back to myHandler as message 111.
		new getGalleryContent().start();

	}

	private void initGridView2() {
		gvHere = (GridView) view.findViewById(R.id.gv_here);
		gvHere.setOnItemClickListener(this);
		view.findViewById(R.id.img_pic).setOnClickListener(this);
		Bitmap bitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.arise);
		// Each cell is the drawable's width plus 5 px spacing, e.g. 4 entries and a 100 px image
		// give a row 4 * 105 + 5 = 425 px wide and 100 px tall.
		int cellWidth = bitmap.getWidth() + 5;
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				dataLists.size() * cellWidth + 5, bitmap.getWidth());
		hGvAdapter = new HereGvAdapter(getActivity(), dataLists,
				bitmap.getWidth(), ImageLoader.getInstance());
		gvHere.setPadding(5, 0, 0, 0);
		gvHere.setLayoutParams(params);
		gvHere.setColumnWidth(bitmap.getWidth());
		gvHere.setHorizontalSpacing(5);
		gvHere.setStretchMode(GridView.NO_STRETCH);
		// One column per entry keeps all VIP members in a single horizontal row.
		gvHere.setNumColumns(dataLists.size());
		gvHere.setAdapter(hGvAdapter);
	}

	/**
	 * Switching rebuilds the target view's adapter over the shared memberList; requesting the type
	 * already shown does nothing.
	 */
	public void setViewType(int type) {
		switch (type) {
		case VIEWTYPE_GV:// 如果当前显示的是GridView并且type也是gv，则不用处理
			if (showView != VIEWTYPE_GV) {
				showView = VIEWTYPE_GV;
				gvContent.setVisibility(View.VISIBLE);
				lvContent.setVisibility(View.GONE);
				mAdapter = new gvContentAdapter(getActivity(), memberList,
						menuPosition, ImageLoader.getInstance());
				gvContent.setAdapter(mAdapter);
				// Only the grid adapter also receives the measured content height and width.
				mAdapter.setData(memberList, viewHeight - LlHeight, viewWidht);
				gvContent.setOnItemClickListener(this);

			}
			break;
		case VIEWTYPE_LV:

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
		}

	}

	@Override
	public void onFooterRefresh(MyPagePullToRefreshView view) {

		// While a page is loading the pull is ignored and the page number stays as it is.
		if (!isLoad) {
			currentPage++;
			new getNeighBorsThread(currentPage).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// OK button of the login-again dialog that myHandler opens on Config.ERRCODE.
		case R.id.tv_ok:
			Intent Login = new Intent(getActivity(), LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		case R.id.img_pic:
			Boolean isGrade = MyApp.getmInstance().isGrade();
			// Members already graded get a toast instead of GradeActivity.
			if (isGrade) {
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.str_isgrade_before));
				return;
			}
			Intent intent = new Intent(getActivity(), GradeActivity.class);
			startActivity(intent);
			break;
		}
	}

	private MyListView.OnRefreshListener lvRfresh = new MyListView.OnRefreshListener() {
		public void onRefresh() {
			// A refresh always requests page 1 without checking isLoad; the reply clears isRefresh
			// and sets currentPage to 1.
			isRefresh = true;
			new getNeighBorsThread(1).start();
		}
	};
	private MyListView.OnLoadMoreListener lvLoadMore = new com.nordezo.widget.MyListView.OnLoadMoreListener() {
		public void onLoadMoreListener() {

			if (!isLoad) {
				currentPage++;
				new getNeighBorsThread(currentPage).start();
				// The list's load-more indicator starts only when a request was actually started.
				lvContent.onLoadMoreBegin();
			}

		}

	};
	/**
	 * Replaced wholesale by each gallery reply; the banner listeners read it to map positions to
	 * items.
	 */
	ArrayList<GalleryBean> galleryList = new ArrayList<GalleryBean>();
	/**
	 * Single list shared by the grid and list adapters; only myHandler changes it, on the main
	 * thread.
	 */
	ArrayList<MemberDataBean> memberList = new ArrayList<MemberDataBean>();
	/**
	 * Results from the worker threads arrive here on the main thread. The codes are -1 for a
	 * server reply with a non-success status (obj is the ResultBean), -2 for no reply, 0 for a
	 * request starting, 1 for a page of members, 11 for the VIP list and 111 for the gallery
	 * items. The VIP and gallery threads' -1 and -2 carry arg1 1 and leave the member paging and
	 * indicators as they are.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (!noMore) {
					noMore = true;
				}
				ResultBean result = (ResultBean) msg.obj;
				// A session error shows the login-again dialog and returns before any paging
				// rollback or toast.
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(MeetFragment.this);
					return;
				}
				// VIP and banner failures only toast, leaving member paging untouched.
				if (msg.arg1 == 1) {
					MyApp.getmInstance().ShowToast(result.message);
					break;
				}
				mRefreshView.onFooterRefreshComplete();

				// A failed later page is rolled back, e.g. failing page 4 leaves currentPage 3 so
				// the next pull asks for 4 again.
				if (currentPage == 1 || isRefresh) {
					lvContent.onRefreshComplete();
				} else {
					lvContent.onLoadMoreComplete();
					currentPage--;
				}
				if (isRefresh) {
					// Inside this branch the expression yields false, so the refresh flag is
					// cleared and paging restarts at page 1.
					isRefresh = !isRefresh ? true : false;
					currentPage = 1;
				}
				MyApp.getmInstance().ShowToast(result.message);
				break;
			case -2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (msg.arg1 == 1) {
					MyApp.getmInstance().ShowToast(
							getResources().getString(R.string.thread_faile));
					break;
				}
				mRefreshView.onFooterRefreshComplete();
				lvContent.onLoadMoreComplete();

				if (currentPage == 1 || isRefresh) {
					lvContent.onRefreshComplete();
				} else {
					lvContent.onLoadMoreComplete();
					currentPage--;
				}
				if (isRefresh) {
					isRefresh = !isRefresh ? true : false;
					currentPage = 1;
				}
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			case 0:
				// The dialog appears only for requests made before the first successful page;
				// later loads show no dialog.
				if (isFirst && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				break;
			case 1:
				mRefreshView.onFooterRefreshComplete();
				if (isFirst) {
					isFirst = false;
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				@SuppressWarnings("unchecked")
				ArrayList<MemberDataBean> memberData = (ArrayList<MemberDataBean>) msg.obj;
				// Page 1 or a refresh replaces the list, any other page is appended, e.g. two
				// pages of up to 21 give up to 42 entries.
				if (currentPage == 1 || isRefresh) {
					memberList.clear();
					memberList.addAll(memberData);
					lvContent.onRefreshComplete();
					lvContent.onLoadMoreComplete();
				} else {
					lvContent.onLoadMoreComplete();
					memberList.addAll(memberData);
				}
				if (isRefresh) {
					isRefresh = !isRefresh ? true : false;
					currentPage = 1;
				}

				// Both adapters are handed the same list so either view is current after a switch.
				mAdapter.setData(memberList, viewHeight - LlHeight, viewWidht);
				mLvAdapter.setData(memberList);
				break;
			case 11:
				dataLists = (ArrayList<DataBean>) msg.obj;
				// Each VIP reply replaces the strip's adapter, column count and width.
				initGridView2();
				break;
			case 111:
				// The banner container becomes visible only once items arrive, and the indicator's
				// page count follows the list size.
				gallery_parent.setVisibility(View.VISIBLE);
				galleryList = (ArrayList<GalleryBean>) msg.obj;
				imageAdapter.setData(galleryList);
				mIndicator.setTotalPage(galleryList.size());
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_content:
		case R.id.gv_content:
			// The row id is used as the index into memberList, so these adapters' ids must match
			// member positions.
			gotoMemberMain((int) id);
			break;
		case R.id.gv_here:
			gotoVipMemberMain(position);
			break;

		}

	}

	private void gotoMemberMain(int position) {
		Intent intent = new Intent(getActivity(), MemberMainActivity.class);
		intent.putExtra("uid", memberList.get(position).getUser().uid);
		// type tells MemberMainActivity which menu position the member came from; the VIP path
		// sends no type.
		intent.putExtra("type", menuPosition);
		getActivity().startActivity(intent);
	}

	private void gotoVipMemberMain(int position) {
		// Tapping one's own VIP entry does nothing.
		if (!dataLists.get(position).uid.equals(MyApp.getmInstance().getUid())) {
			Intent intent = new Intent(getActivity(), MemberMainActivity.class);
			intent.putExtra("uid", dataLists.get(position).uid);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 获取您附近的人
	 * 
	 */
	public class getNeighBorsThread extends Thread {
		int page;

		public getNeighBorsThread(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			// isLoad is raised before message 0 so callbacks see a load in progress for the whole
			// request.
			isLoad = true;
			myHandler.sendEmptyMessage(0);

			int type = 0;
			// Menu position 1 requests type 1; every other position requests type 2.
			if (menuPosition == 1) {
				type = 1;
			} else {
				type = 2;
			}

			double latitude = MyApp.getmInstance().getLatitude();
			double longitude = MyApp.getmInstance().getLongitude();

			ResultBean result = InterFace.getNeighbors(
					String.valueOf(latitude), String.valueOf(longitude), sex,
					add, job, edu, age, con, count, page, type, "");
			if (result != null) {
				if (result.status == 1) {
					ArrayList<MemberDataBean> userDatas = ParasJson
							.ParaMemberData(result);
					Message msg = new Message();
					msg.what = 1;
					// The parsed member list travels as msg.obj, and myHandler casts it back in
					// case 1.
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
			// Cleared after the outcome is posted, on every path through run.
			isLoad = false;
		}
	}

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
				} else {
					Message msg = new Message();
					msg.what = -1;
					// arg1 1 marks the failure as not belonging to member paging.
					msg.arg1 = 1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			} else {
				// obtainMessage(-2, 1, 0) carries the same arg1 marker with no payload.
				myHandler.sendMessage(myHandler.obtainMessage(-2, 1, 0));
			}
		}
	}

	/**
	 * 获取轮播图
	 * 
	 */
	private class getGalleryContent extends Thread {
		@Override
		public void run() {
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
				myHandler.sendMessage(myHandler.obtainMessage(-2, 1, 0));
			}
		}
	}

	/**
	 * Reports a banner click; the count it carries is the value already incremented by the click
	 * listener.
	 */
	private class postClickNum extends Thread {
		int click;
		int advert_id;
		int type;

		public postClickNum(int click, int advert_id) {
			this.click = click;
			this.advert_id = advert_id;
		}

		@Override
		public void run() {
			Log.e("log", "======click===" + click);
			// The call's result is not read, and nothing is posted back to myHandler.
			InterFace.postClik(1, click, advert_id);

		}
	}

}
