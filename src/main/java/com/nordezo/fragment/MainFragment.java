/*
 * Builds a home screen with three parts: an auto-advancing advert banner, a horizontal strip of
 * VIP members, and a paged list of nearby members shown as a grid or a list. Worker threads call
 * InterFace off the main thread and post results to myHandler by code: 0 starts a load, 1 is a
 * member page, 11 the VIP list, 111 the banner, -1 a failed result and -2 no result. Paging state
 * is shared by the scroll callbacks, the member thread and the handler: currentPage, isRefresh and
 * isLoad. onCreateView reads the arguments, builds both member adapters over one memberList,
 * starts the banner timer and asks for page 1. onResume fetches the VIP strip.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class MainFragment extends Fragment implements
		OnItemClickListener, OnClickListener, OnFooterRefreshListener {

	private View view;
	private MyGridView1 gvContent;
	private gvContentAdapter mAdapter;
	private lvContentAdapter mLvAdapter;
	private LinearLayout llHead;
	private MyListView lvContent;
	/**
	 * Values accepted by setViewType; showView holds the one currently visible and starts as the
	 * grid.
	 */
	public static final int VIEWTYPE_GV = 0;
	public static final int VIEWTYPE_LV = 1;
	public int showView = VIEWTYPE_GV;
	/**
	 * Measured once by the global layout listeners in onCreateView and zero until then; the grid
	 * adapter gets viewHeight - LlHeight as its available height.
	 */
	private int viewHeight;
	private int LlHeight;
	private int viewWidht;
	private GridView gvHere;
	private MyPagePullToRefreshView mRefreshView;

	/**
	 * Read from the arguments; 1 selects request type 1 and any other value type 2, and it is also
	 * passed to both adapters and sent as the "type" extra.
	 */
	private int menuPosition;
	public static final String MENU_POSITION = "menu_position";

	public static final String HEIGHT = "height";
	private LoadingDialog loadingDialog;
	private InfoDialog infoDialog;

	private BetterGallery mGallery;
	private PageIndicatorView mIndicator;

	private ImageAdapter imageAdapter;
	private TimerTask task;
	/**
	 * One Timer per fragment instance, cancelled in onDestroy, while each view schedules its own
	 * task on it.
	 */
	private final Timer timer = new Timer();
	/**
	 * Search filters taken from the arguments, with "" used for any key that is absent.
	 */
	private String sex = "", add = "", job = "", edu = "", age = "", con = "";
	/**
	 * True while a getNeighBorsThread is running; footer refresh and list load-more skip starting
	 * another page while it is set.
	 */
	private boolean isLoad = false;
	private boolean noMore = false;
	private HereGvAdapter hGvAdapter;
	/**
	 * Limits the loading dialog to the very first member page; after that page arrives, loads run
	 * without it.
	 */
	private boolean isFirst = true;
	private Intent intent;

	/**
	 * Number of the last requested member page. Load-more raises it before the request, a failed
	 * load-more lowers it again, and a refresh ends with it set back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent with every member request.
	 */
	private int count = 21;
	/**
	 * Set by pull-to-refresh so the handler replaces memberList instead of appending to it.
	 */
	private boolean isRefresh = false;
	private int clickNum;
	private int advert_id;

	private RelativeLayout gallery_parent;

	// Advances the gallery one item on every timer tick
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mGallery != null)
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			super.handleMessage(msg);
		};
	};

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}

			switch (msg.what) {

			// Sent at the start of every member load, but the dialog only appears before the first
			// page has arrived.
			case 0:
				if (isFirst) {
					if (!loadingDialog.isShowing()) {
						loadingDialog.show();
					}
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

				ArrayList<MemberDataBean> memberData = (ArrayList<MemberDataBean>) msg.obj;
				// Pages after the first are appended, while page 1 or a refresh replaces the list.
				// For example, load-more with currentPage 3 appends 21 more members, and a
				// pull-to-refresh loads page 1 again and clears the list first.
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
					// Inside this branch isRefresh is true, so the expression yields false and the
					// refresh ends.
					isRefresh = (!isRefresh) ? true : false;
					currentPage = 1;
				}

				// Both adapters are refreshed because they share memberList, whichever one is
				// visible.
				mAdapter.setData(memberList, viewHeight - LlHeight, viewWidht);
				mLvAdapter.setData(memberList);

				break;
			// Code -1 is also sent by the gallery and VIP threads, with arg1 1, and those failures
			// leave the member paging and indicators as they are.
			case -1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (!noMore) {
					noMore = true;
				}
				ResultBean result = (ResultBean) msg.obj;
				// A session error shows a login prompt whose OK click comes back to onClick, where
				// the tv_ok case opens LoginActivity.
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(MainFragment.this);
				} else if (msg.arg1 == 1) {
					MyApp.getmInstance().ShowToast(result.message);
				} else {
					mRefreshView.onFooterRefreshComplete();
					// A failed load-more undoes its increment so the same page is asked for next
					// time; for example, a scroll moves currentPage from 2 to 3, the request
					// fails, and it returns to 2.
					if (currentPage != 1 && !isRefresh) {
						lvContent.onLoadMoreComplete();
						currentPage--;
					} else {
						lvContent.onRefreshComplete();
					}
					if (isRefresh) {
						isRefresh = (!isRefresh) ? true : false;
						currentPage = 1;
					}
					MyApp.getmInstance().ShowToast(result.message);

				}
				break;

			case -2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// arg1 1 marks the banner and VIP threads; their failures only show the toast and
				// leave the member list state untouched.
				if (msg.arg1 == 1) {
					MyApp.getmInstance().ShowToast(
							getResources().getString(R.string.thread_faile));
					break;
				}
				mRefreshView.onFooterRefreshComplete();
				lvContent.onLoadMoreComplete();
				if (currentPage != 1 && !isRefresh) {
					lvContent.onLoadMoreComplete();
					currentPage--;
				} else {
					lvContent.onRefreshComplete();
				}
				if (isRefresh) {
					isRefresh = (!isRefresh) ? true : false;
					currentPage = 1;
				}

				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));

				break;
			// A VIP list reply rebuilds the strip from scratch each time, and onResume triggers
			// one on every resume.
			case 11:
				dataLists = (ArrayList<DataBean>) msg.obj;
				initGridView2();

				break;

			// The banner container becomes visible only once adverts arrive, and the indicator
			// gets one page per advert.
			case 111:

				gallery_parent.setVisibility(View.VISIBLE);
				galleryList = (ArrayList<GalleryBean>) msg.obj;
				imageAdapter.setData(galleryList);
				mIndicator.setTotalPage(galleryList.size());

				break;

			default:
				break;
			}
		}

	};

	private ArrayList<DataBean> dataLists;

	/**
	 * Always reloads page 1, without checking isLoad first.
	 */
	private MyListView.OnRefreshListener lvRfresh = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			isRefresh = true;
			new getNeighBorsThread(1).start();
		}
	};

	/**
	 * Starts the next page only when no member load is running, and shows the list's loading
	 * footer.
	 */
	private MyListView.OnLoadMoreListener lvLoadMore = new MyListView.OnLoadMoreListener() {

		@Override
		public void onLoadMoreListener() {
			if (!isLoad) {
				currentPage++;
				new getNeighBorsThread(currentPage).start();
				lvContent.onLoadMoreBegin();
			}
		}
	};

	ArrayList<GalleryBean> galleryList = new ArrayList<GalleryBean>();
	/**
	 * One list object is handed to both adapters and changed in place by clear and addAll, so the
	 * same instance stays shared.
	 */
	ArrayList<MemberDataBean> memberList = new ArrayList<MemberDataBean>();;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner task belongs to the view; initGallery schedules a new one with the next view.
		task.cancel();
	}

	/**
	 * After cancel, the Timer accepts no more tasks, so this instance cannot restart the banner.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		Log.i("titou", "destroy main");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("titou", "onCreate main");
	}

	/**
	 * The VIP strip is fetched again on every resume, not only when the view is created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		new getVipListThread().start();
		Log.i("titou", "onResume main");
	};

	@Override
	public void onPause() {
		super.onPause();
		Log.i("titou", "onPause main");
	}
	
	

	/**
	 * getArguments must be non-null here; a missing MENU_POSITION reads as 0, which picks request
	 * type 2.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		loadingDialog = new LoadingDialog(getActivity());
		infoDialog = new InfoDialog(getActivity());
		view = inflater.inflate(R.layout.fragment_main, null);
		menuPosition = getArguments().getInt(MENU_POSITION);
		sex = getArguments().getString("sex") == null ? ""
				: getArguments().getString("sex");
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
		mAdapter = new gvContentAdapter(getActivity(), memberList,
				menuPosition, ImageLoader.getInstance());
		gvContent.setAdapter(mAdapter);
		mRefreshView = (MyPagePullToRefreshView) view
				.findViewById(R.id.main_scroll);
		mRefreshView.setOnFooterRefreshListener(this);
		mRefreshView.setLastUpdated(new Date().toLocaleString());
		
		//List
		lvContent = (MyListView) view.findViewById(R.id.lv_content);
		// Resets the list header and footer to their idle state before the listeners are attached.
		lvContent.onLoadMoreComplete();
		lvContent.onRefreshComplete();
		lvContent.setonRefreshListener(lvRfresh);
		lvContent.setOnLoadMoreListener(lvLoadMore);
		mLvAdapter = new lvContentAdapter(getActivity(), memberList,
				menuPosition, ImageLoader.getInstance());
		lvContent.setAdapter(mLvAdapter);

		showView = VIEWTYPE_GV;

		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		ViewTreeObserver headTreeObserver = llHead.getViewTreeObserver();

		// Both listeners remove themselves after their first call, so the sizes are captured once
		// per view and not updated on later layouts.
		viewTreeObserver
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(
										this);
						viewHeight = view.getHeight();
						viewWidht = view.getWidth();
					}
				});

		headTreeObserver
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						llHead.getViewTreeObserver().removeGlobalOnLayoutListener(
										this);
						LlHeight = llHead.getHeight();
						Log.i("Height", (viewHeight - LlHeight) + "");
					}

				});
		// The banner is set up before the first member page is requested, and both loads run in
		// parallel.
		initGallery();
		new getNeighBorsThread(currentPage).start();
		return view;
	}

	/**
	 * Sizes the banner from a 720 x 200 design scaled to the screen width. For example, a
	 * screenWidth of 1080 gives scale 1.5, a height of 300 px and an indicator strip of 15 px.
	 */
	private void initGallery() {

		mGallery = (BetterGallery) view.findViewById(R.id.focus_gallery);
		mIndicator = (PageIndicatorView) view.findViewById(R.id.indicator);
		mGallery.setSoundEffectsEnabled(false);
		imageAdapter = new ImageAdapter(getActivity());

		float baseWidth = 720.f;
		float baseHeight = 200.f;
		float scale = Config.screenWidth / baseWidth;
		gallery_parent = (RelativeLayout) view.findViewById(R.id.gallery_parent);
		gallery_parent.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) (scale * baseHeight)));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (scale * baseHeight));
		mGallery.setLayoutParams(params);
		RelativeLayout.LayoutParams pointer_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (scale * baseHeight) / 20);
		pointer_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mIndicator.setLayoutParams(pointer_params);
		
		// The message code is ignored by handler; each tick sends one step, first after 3 s and
		// then every 3 s.
		task = new TimerTask() {

			@Override
			public void run() {

				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 3000, 3000);

		mGallery.setAdapter(imageAdapter);
		getIndexAds();

		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {

				// Gallery positions are folded onto the advert list with position % size; with 4
				// adverts, position 9 shows indicator page 1.
				if (galleryList != null) {
					if (galleryList != null && galleryList.size() > 0) {
						int size = galleryList.size();
						mIndicator.setCurrentPage(position % size);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Log.e("galleryList", "======galleryList==="+ galleryList.toString());
				Log.e("galleryList", "======galleryList==="+ galleryList.size());


				if (galleryList != null && galleryList.size() > 0)
				{
					int size = galleryList.size();

					// Sends the advert's stored click count plus one; for example, a stored 7
					// posts 8.
					clickNum = galleryList.get(position % size).getClick_num_a();
					Log.e("log", "======clickNum1===" + clickNum);

					advert_id = galleryList.get(position % size).getAdvert_id();
					Log.e("log", "======advert_id===" + advert_id);
					clickNum = clickNum + 1;
					Log.e("log", "======clickNum2===" + clickNum);

					// 点击次数
					new postClickNum(clickNum, advert_id).start();

					// An advert with a non-empty URL opens WebAty with that URL and title, and any
					// other advert opens AdvertSAty with its content and title.
					if (galleryList.get(position % size).getAdvert_url() != null
							&& !galleryList.get(position % size)
							.getAdvert_url().equals(""))
					{
						intent = new Intent(getActivity(), WebAty.class);
						intent.putExtra("WEBURL", galleryList.get(
								position % size).getAdvert_url());
						Log.e("++++WEBURL++++++", "===========WEBURL======"
								+ galleryList.get(position % size)
										.getAdvert_url());

						intent.putExtra("TITLE", galleryList.get(
								position % size).getAdvert_title());
						Log.e("++++Title++++++", "===========Title======"
								+ galleryList.get(position % size)
										.getAdvert_title());
						startActivity(intent);
					}
					else
					{
						intent = new Intent(getActivity(), AdvertSAty.class);
						intent.putExtra("CONTENT", galleryList.get(
								position % size).getAdvert_content());
						Log.e("++++CONTENT++++++", "===========CONTENT======"
								+ galleryList.get(position % size)
										.getAdvert_content());

						intent.putExtra("TITLE", galleryList.get(
								position % size).getAdvert_title());
						Log.e("++++Title++++++", "===========Title======"
								+ galleryList.get(position % size)
										.getAdvert_title());
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * Replies with 111 and the parsed adverts on status 1, with -1 and arg1 1 on any other status,
	 * and with -2 and arg1 1 when no result came back.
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

	private void getIndexAds() {
		new getGalleryContent().start();
	}

	/**
	 * Lays out the VIP strip as a single row with one column per member, each as wide as the arise
	 * drawable. For example, 6 members and a width of 100 px give a width of 6 * (100 + 5) + 5 =
	 * 635 and a height of 100. The picture beside the strip is wired to onClick.
	 */
	private void initGridView2() {
		gvHere = (GridView) view.findViewById(R.id.gv_here);
		gvHere.setOnItemClickListener(this);
		view.findViewById(R.id.img_pic).setOnClickListener(this);
		int size, padding, space;
		Bitmap bmp;
		bmp = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.arise);
		size = bmp.getWidth();
		space = 5;
		padding = 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dataLists.size() * (size + 5) + 5, size);
		hGvAdapter = new HereGvAdapter(getActivity(), dataLists, size,
				ImageLoader.getInstance());
		gvHere.setPadding(padding, 0, 0, 0);
		gvHere.setLayoutParams(params);
		gvHere.setColumnWidth(size);
		gvHere.setHorizontalSpacing(space);
		gvHere.setStretchMode(GridView.NO_STRETCH);
		gvHere.setNumColumns(dataLists.size());
		gvHere.setAdapter(hGvAdapter);

	}

	/**
	 * Does nothing when the requested type is already shown, and ignores other values. Switching
	 * builds a new adapter over the shared memberList; only the grid needs the measured sizes.
	 */
	public void setViewType(int type) {
		switch (type) {
		case VIEWTYPE_GV:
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
		case VIEWTYPE_LV:
			if (showView != VIEWTYPE_LV) {
				showView = VIEWTYPE_LV;
				gvContent.setVisibility(View.GONE);
				lvContent.setVisibility(View.VISIBLE);

				mLvAdapter = new lvContentAdapter(getActivity(),
						memberList, menuPosition, ImageLoader.getInstance());
				lvContent.setAdapter(mLvAdapter);
				
				lvContent.setOnItemClickListener(this);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Loads one page of nearby members; the page number is fixed when the thread is built. isLoad
	 * stays true from before code 0 is sent until after the reply is posted. Its -1 and -2 replies
	 * leave arg1 at 0, so the handler rolls back the paging state.
	 */
	private class getNeighBorsThread extends Thread {

		int page;

		public getNeighBorsThread(int page) {
			this.page = page;
		}

		@Override
		public void run() {

			isLoad = true;
			myHandler.sendEmptyMessage(0);
			int type;
			if (menuPosition == 1) {
				type = 1;
			} else {
				type = 2;
			}
			double latitude = MyApp.getmInstance().getLatitude();
			double longitude = MyApp.getmInstance().getLongitude();
			// Coordinates go as strings from the app's last stored location, with the filters from
			// the arguments.
			ResultBean result = InterFace.getNeighbors(latitude + "",
					longitude + "", sex, add, job, edu, age, con, count, page,
					type, "");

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

	/**
	 * The footer does the same as list load-more, also skipped while a load is running.
	 */
	@Override
	public void onFooterRefresh(MyPagePullToRefreshView view) {
		if (!isLoad) {
			currentPage++;
			new getNeighBorsThread(currentPage).start();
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

			// Members who are already graded get a toast; everyone else is sent to GradeActivity.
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

	/**
	 * Grid and list clicks use the row id, cast to int, as the memberList index, while VIP strip
	 * clicks use the position in dataLists.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.lv_content:
		case R.id.gv_content:
			gotoMemberMain((int)id);
			break;

		case R.id.gv_here:
			gotoVipMemberMain(position);
			break;
		default:
			break;
		}

	}

	private void gotoMemberMain(int position) {
		Log.i("POSITION", new StringBuilder().append(memberList.get(position).getUser().uid)
				.append("+").append(position).toString());
		Intent intent = new Intent(getActivity(), MemberMainActivity.class);
		intent.putExtra("uid",  memberList.get(position).getUser().uid);
		intent.putExtra("type", menuPosition);

		getActivity().startActivity(intent);
	}

	/**
	 * Opens a VIP member's page unless the uid is the logged-in user's own; unlike gotoMemberMain,
	 * no type extra is sent.
	 */
	private void gotoVipMemberMain(int position) {
		if (!dataLists.get(position).uid.equals(MyApp.getmInstance().getUid())) {
			Intent intent = new Intent(getActivity(), MemberMainActivity.class);
			intent.putExtra("uid", dataLists.get(position).uid);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Replies with 11 and the parsed list on status 1, with -1 and arg1 1 on any other status, and
	 * with -2 and arg1 1 when no result came back.
	 */
	private class getVipListThread extends Thread {

		@Override
		public void run() {

			ResultBean result = InterFace.getVipList();
			if (result != null) {
				if (result.status == 1) {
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
	 * Posts an advert's new click count on a background thread and ignores the result.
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

			
			Log.e("log", "======click==="+ click);
			InterFace.postClik(1, click, advert_id);
		}

	}

}
