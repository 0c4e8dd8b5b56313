/*
 * Hosts the app's main screen: a sliding side menu, a content area whose page is chosen by menu
 * position, a top bar with a two-button radio group, and a filter panel for the list pages.
 * onCreate picks the starting page from the intent, then showFrament swaps pages by hiding every
 * page fragment and either showing the chosen one again or building a fresh instance. onResume
 * either logs in again from remembered credentials or starts worker threads that fetch the
 * profile, status counts and check-in. Their results return through several Handlers created on
 * the main thread, which update the header, counters and dialogs. onActivityResult runs the
 * address picker result and the photo pick, crop and upload flows.
 */
package com.nordezo.zhongxing;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nordezo.adapter.LvLeftAdapter;
import com.nordezo.bean.DataBean;
import com.nordezo.bean.PhotoBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.bean.StatusBean;
import com.nordezo.bean.TokenCode;
import com.nordezo.bean.UidCode;
import com.nordezo.bean.UserBean;
import com.nordezo.bean.UserRemberBean;
import com.nordezo.bean.VersionBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.fragment.AccountFragment;
import com.nordezo.fragment.ApplicationFragment;
import com.nordezo.fragment.ContentFragment;
import com.nordezo.fragment.FriendFragment;
import com.nordezo.fragment.GiftFragment;
import com.nordezo.fragment.HistoryFragment;
import com.nordezo.fragment.LikeMeFragment;
import com.nordezo.fragment.LookMeFragment;
import com.nordezo.fragment.MainFragment;
import com.nordezo.fragment.MeetFragment;
import com.nordezo.fragment.MessageFragment;
import com.nordezo.fragment.NeighbourFragment;
import com.nordezo.fragment.PerSonCenterFragment;
import com.nordezo.fragment.PullBlackFragment;
import com.nordezo.fragment.SettingFragment;
import com.nordezo.fragment.UserInterFragment;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.tools.Tools;
import com.nordezo.user.AddressActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MyUpLoadImgDialog;
import com.nordezo.widget.SingleDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;

/**
 * The activity is its own click listener, top-radio listener and SingleDialog confirm listener, so
 * a choice made in the list dialog comes back to onSureClick.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SingleDialog.OnSureListener{
	private SlidingPaneLayout pane;
	private ListView lvLeft;
	private LvLeftAdapter mLvLeftAdapter;
	/**
	 * Shared image loader instance, used with options to draw the avatar in the menu header.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SingleDialog singleDialog;
	private LoadingDialog loadDialog;
	private InfoDialog infoDialog;
	private ImageView imgIcon,imgVip;
	private TextView tvTitle, tvName, tvInfo, tvLeft, tvRight;
	/**
	 * Built in initLeftMenu; shows the noavatar drawable while loading, for an empty URI and on
	 * failure, and caches in memory and on disc.
	 */
	private DisplayImageOptions options;

	private RadioGroup radioGroup;
	private RadioButton radioLeft, radioRight;
	private View screenView;
	private RadioButton rbtnAll, rbtnMan, rbtnWoman;
	private RelativeLayout rlAdd;
	private TextView tvAdd, tvAddHint,tvJob, tvEducation, tvAge, tvConstellation,tvNone;
	private FragmentManager fragmentManager;
	/**
	 * The page chosen by the last showFrament call; after a rebuild it is used to find older
	 * instances of the same class to remove.
	 */
	private Fragment fragment;
	/**
	 * Tells onCheckedChanged what the top radio pair does: 22, 21 and 20 switch the view type of
	 * the main, meet and neighbour pages; 2 switches between pages 4 and 5; 4 switches between
	 * pages 8 and 14; 3 does nothing.
	 */
	private int showType = 1;

	private MainFragment mainfragment,mainfragment2;
	private NeighbourFragment neighbourfragment;
	private MeetFragment meetfragment;
	private ContentFragment confragment;
	private LikeMeFragment likemefragment;
	private LookMeFragment lookmefragment;
	private HistoryFragment historyFragment;
	private AccountFragment accfragment;
	private ApplicationFragment appfragment;
	private FriendFragment frifragment;
	private MessageFragment msgfragment;
	private PerSonCenterFragment perfragment;
	private SettingFragment setfragment;
	private GiftFragment giftfragment;
	private UserInterFragment userfragment;
	private PullBlackFragment pullfragment;
	
	/**
	 * checkPosition is the current page: -1 is the main list, and other values are side-menu list
	 * positions, where 0 is the header row. selectRowId is the filter row that asked for the open
	 * choice list.
	 */
	private int checkPosition = -1, selectRowId;
	/**
	 * menuArr holds the menu titles from resources; arr is the choice list last received, which
	 * onSureClick indexes into.
	 */
	private String[] menuArr, arr;
	private boolean isGone = true;// 编辑和主页面跳转的一个标记
	/**
	 * type comes from the launching intent; intentType is set by the address picker's result and
	 * read on the next onResume.
	 */
	private int type = 0,intentType = 0;
	private DataBean data;
	private ArrayList<DataBean> dataLists;
	private int version_code;
	private StatusBean statusBean;
	/**
	 * Comma-separated area ids from the address picker; only the last segment is passed to the
	 * list pages. Empty means no area filter.
	 */
	private String area_id = "";
	/**
	 * Remembered accounts, loaded from MyApp in initView and extended in setData.
	 */
	private Set<UserBean> users;
	
	String imgstring;
	/**
	 * uri is the picture to crop or upload; uriOut is where the crop writes its result.
	 */
	private Uri uri, uriOut;
	/**
	 * Sex filter for the list pages; showFrament reads it into the page arguments and then clears
	 * it.
	 */
	String sexFilter = "";
	private int openType = 0;
	/**
	 * Receives the profile from getDataThread (what 1) on the main thread and fills the menu
	 * header with it.
	 */
	private Handler dataHandle = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				data = (DataBean)msg.obj;
				setData(data);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.init(this);
		setContentView(R.layout.activity_main);
		
		
		getIntentInfo();
		initView();
		openType = getIntent().getIntExtra("openType", 0);
		// Version check runs on each create, separately from the login-dependent loads in
		// onResume.
		new getVersionThread().start();
		// Type 0 reuses an existing page, but none exists yet, so the start page is always created
		// here.
		showFrament(checkPosition,0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(MyApp.getmInstance().getUid()==null){
			if(MyApp.getmInstance().getRemeber()!=null){
				new LoginThread().start();
			}else{
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
		}else{
			// Returning from the address picker (intentType set by its result) skips the refresh once.
			if(intentType == 0){
				new setCheckThread().start();
				new setCheckInThread().start();
				new getStatusThread().start();
				new getDataThread().start();
				// Pages -1, 1, 2 and 3 keep their existing instance on resume; any other page is
				// rebuilt. For example, returning to the gift page (7) calls showFrament(7, 1) and
				// gets a new GiftFragment.
				if(checkPosition!=1&&checkPosition!=2&&checkPosition!=-1&&checkPosition!=3)
					showFrament(checkPosition,1);
			}
			// Cleared on every resume with a uid, so only the first resume after the address
			// picker skips the refresh.
			intentType = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Maps intent extras to the start page: type 1 opens messages (3), type 2 opens gifts (7), and
	 * any other type opens the main list (-1). A position extra of 1 then overrides this with the
	 * personal center (0). For example, type=2 with position=1 ends at 0. Without extras,
	 * checkPosition keeps its initial -1 unless position is 1.
	 */
	private void getIntentInfo(){
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type", 0);
			if (type == 1)
				checkPosition = 3;
			else if (type == 2)
				checkPosition = 7;
			else
				checkPosition = -1;
		}
		int position = getIntent().getIntExtra("position", 0);
		if (position == 1)
			checkPosition = 0;
	}
	
	/**
	 * Fills the menu header from the profile: sex icon, age, VIP icon, name and avatar. It also
	 * stores the name, VIP flag and avatar URL in MyApp and, when credentials are remembered, adds
	 * this account to the remembered-user set.
	 */
	private void setData(DataBean data){
		String sex;
		// A null sex falls back to the screen_tv3 resource text; any value other than the marker
		// string compared below gets the boy icon.
		if(data.sex==null){
			sex = getResources().getString(R.string.screen_tv3);
		}else{
			sex = data.sex;
		}
		if (sex.equals("女")) {
			Drawable point = getResources().getDrawable(
					R.drawable.girl);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its intrinsic size first.
			point.setBounds(0, 0, point.getIntrinsicWidth(), point.getIntrinsicHeight());
			tvInfo.setCompoundDrawables(point, null, null, null);
		} else {
			Drawable point = getResources().getDrawable(
					R.drawable.boy);
			point.setBounds(0, 0, point.getIntrinsicWidth(), point.getIntrinsicHeight());
			tvInfo.setCompoundDrawables(point, null, null, null);
		}
		// The leading spaces keep the age text clear of the icon drawn at its left.
		tvInfo.setText("   " + data.old
				+ getResources().getString(R.string.str_old1));
		// A grade of "0" means not VIP; any other value counts as VIP, here and in isGrade below.
		if (data.grade.equals("0"))
			imgVip.setImageResource(R.drawable.vip_2);
		else
			imgVip.setImageResource(R.drawable.vip_2_h);// 根据是否vip设置图标
		String uname;
		// An empty display name falls back to the login name, and the same value is shown and
		// stored.
		if(data.uname.equals("")){
			uname = data.login;
		}else{
			uname = data.uname;
		}
		Boolean isGrade = !data.grade.equals("0");
		MyApp.getmInstance().setUname(uname);
		MyApp.getmInstance().setGrade(isGrade);
		MyApp.getmInstance().setIcon_url(data.avatar_big);
		tvName.setText(uname);
		imageLoader.displayImage(data.avatar_big, imgIcon, options,
				new AnimateFirstDisplayListener());
		// Null when credentials are not remembered; then no account entry is added.
		UserRemberBean temp = MyApp.getmInstance().getisSava();
		if(temp!=null){
			UserBean item = new UserBean();
			item.setUsername(temp.getUsername());
			item.setPassword(temp.getPwd());
			item.setIconurl(data.avatar_big);
			item.setUname(uname);
			Set<String> set = new HashSet<String>();
			// An empty or missing set is replaced by a new set holding only this account.
			if(users==null||users.size()==0){
				users = new HashSet<UserBean>();
				users.add(item);
				MyApp.getmInstance().remberUser(users);
			}else{
				// Duplicates are found by username alone, so an account already in the set keeps
				// its older icon and name.
				Iterator<UserBean> it = users.iterator();
				while (it.hasNext()) {
					UserBean user = it.next();
					set.add(user.getUsername());
				}
				if(!set.contains(item.getUsername())){
					users.add(item);
					MyApp.getmInstance().remberUser(users);
				}
			}
		}
	}

	/**
	 * Creates the dialogs, wires the top bar, filter panel and filter rows to this activity's
	 * onClick, builds the side menu, and loads the remembered users.
	 */
	private void initView() {
		singleDialog = new SingleDialog(this,this);
		loadDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		pane = (SlidingPaneLayout) findViewById(R.id.sp);
		pane.setPanelSlideListener(new slideListener());
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvLeft.setOnClickListener(this);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvNone = (TextView) findViewById(R.id.tv_screen_none);
		tvNone.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radio);
		radioGroup.setOnCheckedChangeListener(this);
		radioLeft = (RadioButton) findViewById(R.id.radio_left);
		radioRight = (RadioButton) findViewById(R.id.radio_right);
		screenView = findViewById(R.id.screen);
		// isGone true means the filter panel is closed; onClick, onKeyDown and the pane listener
		// all test it.
		screenView.setVisibility(View.GONE);
		isGone = true;
		rbtnAll = (RadioButton) findViewById(R.id.rbtn_all);
		rbtnAll.setOnClickListener(this);
		rbtnMan = (RadioButton) findViewById(R.id.rbtn_man);
		rbtnMan.setOnClickListener(this);
		rbtnWoman = (RadioButton) findViewById(R.id.rbtn_woman);
		rbtnWoman.setOnClickListener(this);
		rlAdd = (RelativeLayout) findViewById(R.id.rl_add);
		tvAddHint = (TextView)findViewById(R.id.tv2);
		tvAdd = (TextView) findViewById(R.id.tv_add);
		tvJob = (TextView) findViewById(R.id.tv_job);tvEducation = (TextView) findViewById(R.id.tv_education);tvAge = (TextView) findViewById(R.id.tv_age);
		tvConstellation = (TextView) findViewById(R.id.tv_constellation);
		findViewById(R.id.rl_add).setOnClickListener(this);
		findViewById(R.id.rl_job).setOnClickListener(this);
		findViewById(R.id.rl_education).setOnClickListener(this);
		findViewById(R.id.rl_age).setOnClickListener(this);
		findViewById(R.id.rl_constellation).setOnClickListener(this);
		
		findViewById(R.id.tv1).setOnClickListener(this);
		findViewById(R.id.tv2).setOnClickListener(this);
		findViewById(R.id.tv3).setOnClickListener(this);
		
		// Must run before setData, since it looks up the header views that setData writes to.
		initLeftMenu();
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Remembered users stored by MyApp, which setData extends.
		users = MyApp.getmInstance().getUser_2();
	}

	/**
	 * Restores the top bar for a page when the side pane closes. Titled pages (0, 3, 6, 7, 9 to
	 * 13) hide the radio group and show a title: the user-center string for 0, otherwise
	 * menuArr[position - 1] because list position 0 is the header; for example, 3 shows
	 * menuArr[2]. Pages -1, 1 and 2 show the radio group and the filter button; page 1 also hides
	 * the area row. Pages 4, 5, 8 and 14 show the radio group without the filter button. Any other
	 * value leaves the bar unchanged.
	 */
	private void showClose(int position) {
		switch (position) {
		case 0:
		case 3:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			String title;
			if (position == 0) {
				title = getResources().getString(R.string.str_usercenter);
			} else
				title = menuArr[position - 1];
			radioGroup.setVisibility(View.INVISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
			tvLeft.setBackgroundDrawable(null);
			tvLeft.setText(this.getResources().getString(R.string.str_menu));
			tvRight.setVisibility(View.INVISIBLE);
			break;

		case -1:
		case 1:
		case 2:
			if(position == 1){
				tvAddHint.setVisibility(View.GONE);
				rlAdd.setVisibility(View.GONE);
			}else{
				tvAddHint.setVisibility(View.VISIBLE);
				rlAdd.setVisibility(View.VISIBLE);
			}
			radioGroup.setVisibility(View.VISIBLE);
			tvRight.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.INVISIBLE);
			tvLeft.setBackgroundDrawable(null);
			tvLeft.setText(this.getResources().getString(R.string.str_menu));
			break;
		case 4:
		case 5:
		case 8:
		case 14:
			radioGroup.setVisibility(View.VISIBLE);
			tvRight.setVisibility(View.INVISIBLE);
			tvTitle.setVisibility(View.INVISIBLE);
			tvLeft.setBackgroundDrawable(null);
			tvLeft.setText(this.getResources().getString(R.string.str_menu));
			break;
		}
	}

	/**
	 * The header is added before setAdapter, as ListView requires on older Android versions. It
	 * also shifts every menu item down by one, so position 0 is the header and opens the personal
	 * center.
	 */
	private void initLeftMenu() {
		menuArr = getResources().getStringArray(R.array.arr_menu);
		View headView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_lvleft_head, null);
		lvLeft = (ListView) findViewById(R.id.lv_left);
		mLvLeftAdapter = new LvLeftAdapter(getApplicationContext());
		lvLeft.addHeaderView(headView);
		lvLeft.setAdapter(mLvLeftAdapter);
		lvLeft.setOnItemClickListener(new slidItemClick());
		imgIcon = (ImageView) findViewById(R.id.img_head);
		imgVip = (ImageView) findViewById(R.id.img_vip);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		// A corner radius of 0 draws the avatar with square corners through the rounded displayer.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.noavatar)
		.showImageForEmptyUri(R.drawable.noavatar)
		.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();

	}

	/**
	 * Switches the content area to the page for position. Type 1 always builds a new instance and
	 * removes older instances of its class; type 0 shows the existing instance if there is one.
	 * Arguments reach a page only when it is created, so filter values only apply on rebuilds. The
	 * menu adapter is refreshed at the end so counters cleared here show at once.
	 */
	private void showFrament(int position, int type) {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Every existing page is hidden first, so only the page chosen below is visible after the
		// commit.
		hideFragments(transaction);
		checkPosition = position;
		// 侧边栏选中位置传入正文内容
		Bundle args1 = new Bundle();
		// Each page receives its own menu position in its arguments.
		args1.putInt("menu_position", position);
		switch (position) {
		// The main list collects the filter: sex from sexFilter, area from area_id, and job,
		// education, age group and constellation from the filter row texts.
		case -1:
			showType = 22;
			checkPosition = position;
			String sex = sexFilter,add="",job,edu,age,con;
			job = tvJob.getText().toString().trim();
			edu = tvEducation.getText().toString().trim();
			age = tvAge.getText().toString().trim();
			con = tvConstellation.getText().toString().trim();
			// Only the last area id is sent; for example, "a,b,c" gives "c".
			if(!area_id.equals("")){
				String[] str = area_id.split(",");
				add = str[str.length-1];
			}
			args1.putString("sex", sex);
			args1.putString("add", add);
			args1.putString("job", job);
			args1.putString("edu", edu);
			args1.putString("age", age);
			args1.putString("con", con);
			if (mainfragment != null && type != 1)
				transaction.show(mainfragment);
			else {
				mainfragment = new MainFragment();
				transaction.add(R.id.rl_content, mainfragment);
				mainfragment.setArguments(args1);
			}
			fragment = mainfragment;
			// The sex and area filters are cleared once read, so a later rebuild without new
			// choices is unfiltered; the filter row texts are cleared by the callers.
			sexFilter = "";
			area_id = "";
			radioLeft.setText("");
			radioRight.setText("");
			radioLeft.setBackgroundResource(R.drawable.selector_top_radio_left);
			radioRight.setBackgroundResource(R.drawable.selector_top_radio_right);
			// If the right button was checked, this fires onCheckedChanged with showType already
			// 22, so the main page is switched to view type 0.
			radioLeft.setChecked(true);
			break;

		case 0:
			showType = 3;
			if (perfragment != null && type != 1)
				transaction.show(perfragment);
			else {
				perfragment = new PerSonCenterFragment();
				transaction.add(R.id.rl_content, perfragment);
				perfragment.setArguments(args1);
			}
			fragment = perfragment;
			break;

		case 3:
			showType = 3;
			if (msgfragment != null && type != 1)
				transaction.show(msgfragment);
			else {
				msgfragment = new MessageFragment();
				transaction.add(R.id.rl_content, msgfragment);
				msgfragment.setArguments(args1);
			}
			fragment = msgfragment;
			// Opening messages zeroes the unread message count locally; the adapter refresh at the
			// end of this method shows it.
			if(statusBean!=null)
				statusBean.setNew_message_cnt("0");
			break;

		case 6:
			showType = 3;
			if (pullfragment != null && type != 1)
				transaction.show(pullfragment);
			else {
				pullfragment = new PullBlackFragment();
				transaction.add(R.id.rl_content, pullfragment);
				pullfragment.setArguments(args1);
			}
			fragment = pullfragment;
			break;
		case 7:
			showType = 3;
			if (giftfragment != null && type != 1)
				transaction.show(giftfragment);
			else {
				giftfragment = new GiftFragment();
				transaction.add(R.id.rl_content, giftfragment);
				giftfragment.setArguments(args1);
			}
			fragment = giftfragment;
			if(statusBean!=null)
				statusBean.setNew_giftme_cnt("0");
			// Page 8 shares the radio pair with history (14): left shows visitors, right shows
			// history, through showType 4.
			break;
		case 8:
			showType = 4;
			if (lookmefragment != null && type != 1)
				transaction.show(lookmefragment);
			else {
				lookmefragment = new LookMeFragment();
				transaction.add(R.id.rl_content, lookmefragment);
				lookmefragment.setArguments(args1);
			}
			fragment = lookmefragment;
			radioLeft.setText(R.string.rbtn_left1);
			radioRight.setText(R.string.rbtn_right1);
			radioLeft.setBackgroundResource(R.drawable.selector_top_radio_left_h);
			radioRight.setBackgroundResource(R.drawable.selector_top_radio_right_h);
			radioLeft.setChecked(true);
			if(statusBean!=null)
				statusBean.setNew_visitme_cnt("0");
			break;

		// The neighbour page collects the same filter arguments as the main list, with showType
		// 20.
		case 1:
			showType = 20;
			checkPosition = position;
			sex = sexFilter;
			add="";
			job = tvJob.getText().toString().trim();
			edu = tvEducation.getText().toString().trim();
			age = tvAge.getText().toString().trim();
			con = tvConstellation.getText().toString().trim();
			if(!area_id.equals("")){
				String[] str = area_id.split(",");
				add = str[str.length-1];
			}
			args1.putString("sex", sex);
			args1.putString("add", add);
			args1.putString("job", job);
			args1.putString("edu", edu);
			args1.putString("age", age);
			args1.putString("con", con);
			if (neighbourfragment != null && type != 1)
				transaction.show(neighbourfragment);
			else {
				neighbourfragment = new NeighbourFragment();
				transaction.add(R.id.rl_content, neighbourfragment);
				neighbourfragment.setArguments(args1);
			}
			fragment = neighbourfragment;
			sexFilter = "";
			area_id = "";
			radioLeft.setText("");
			radioRight.setText("");
			radioLeft.setBackgroundResource(R.drawable.selector_top_radio_left);
			radioRight.setBackgroundResource(R.drawable.selector_top_radio_right);
			radioLeft.setChecked(true);
			break;

		// The meet page collects the same filter arguments, with showType 21.
		case 2:
			showType = 21;
			checkPosition = position;
			sex = sexFilter;
			add="";
			job = tvJob.getText().toString().trim();
			edu = tvEducation.getText().toString().trim();
			age = tvAge.getText().toString().trim();
			con = tvConstellation.getText().toString().trim();
			if(!area_id.equals("")){
				String[] str = area_id.split(",");
				add = str[str.length-1];
			}
			args1.putString("sex", sex);
			args1.putString("add", add);
			args1.putString("job", job);
			args1.putString("edu", edu);
			args1.putString("age", age);
			args1.putString("con", con);
			if (meetfragment != null && type != 1)
				transaction.show(meetfragment);
			else {
				meetfragment = new MeetFragment();
				transaction.add(R.id.rl_content, meetfragment);
				meetfragment.setArguments(args1);
			}
			fragment = meetfragment;
			radioLeft.setText("");
			radioRight.setText("");
			radioLeft.setBackgroundResource(R.drawable.selector_top_radio_left);
			radioRight.setBackgroundResource(R.drawable.selector_top_radio_right);
			radioLeft.setChecked(true);
			sexFilter = "";
			area_id = "";
			break;

		// The like-me page pairs with page 5 through showType 2: left is page 4, right is page 5.
		case 4:
			showType = 2;
			if (likemefragment != null && type != 1)
				transaction.show(likemefragment);
			else {
				likemefragment = new LikeMeFragment();
				transaction.add(R.id.rl_content, likemefragment);
				likemefragment.setArguments(args1);
			}
			fragment = likemefragment;
			if(statusBean!=null)
				statusBean.setNew_likeme_cnt("0");
			radioLeft.setText(R.string.rbtn_left);
			radioRight.setText(R.string.rbtn_right);
			radioLeft.setBackgroundResource(R.drawable.selector_top_radio_left_h);
			radioRight.setBackgroundResource(R.drawable.selector_top_radio_right_h);
			radioLeft.setChecked(true);
			break;
		// Page 5 is the right half of the pair, so the right button is checked.
		case 5:
			showType = 2;
			if (confragment != null && type != 1)
				transaction.show(confragment);
			else {
				confragment = new ContentFragment();
				transaction.add(R.id.rl_content, confragment);
				confragment.setArguments(args1);
			}
			fragment = confragment;
			radioLeft.setText(R.string.rbtn_left);
			radioRight.setText(R.string.rbtn_right);
			radioLeft.setBackgroundResource(R.drawable.selector_top_radio_left_h);
			radioRight.setBackgroundResource(R.drawable.selector_top_radio_right_h);
			radioRight.setChecked(true);
			break;

		case 9:
			showType = 3;
			if (frifragment != null && type != 1)
				transaction.show(frifragment);
			else {
				frifragment = new FriendFragment();
				transaction.add(R.id.rl_content, frifragment);
				frifragment.setArguments(args1);
			}
			fragment = frifragment;
			break;
		case 10:
			showType = 3;
			if (appfragment != null && type != 1)
				transaction.show(appfragment);
			else {
				appfragment = new ApplicationFragment();
				transaction.add(R.id.rl_content, appfragment);
				appfragment.setArguments(args1);
			}
			fragment = appfragment;
			break;
		case 11:
			showType = 3;
			if (userfragment != null && type != 1)
				transaction.show(userfragment);
			else {
				userfragment = new UserInterFragment();
				transaction.add(R.id.rl_content, userfragment);
				userfragment.setArguments(args1);
			}
			fragment = userfragment;
			break;
		case 12:
			showType = 3;
			if (setfragment != null && type != 1)
				transaction.show(setfragment);
			else {
				setfragment = new SettingFragment();
				transaction.add(R.id.rl_content, setfragment);
				setfragment.setArguments(args1);
			}
			fragment = setfragment;
			
			break;
		case 13:
			showType = 3;
			if (accfragment != null && type != 1)
				transaction.show(accfragment);
			else {
				accfragment = new AccountFragment();
				transaction.add(R.id.rl_content, accfragment);
				accfragment.setArguments(args1);
			}
			fragment = accfragment;
			break;
		// History is the right half of the pair with page 8, so the right button is checked.
		case 14:
			showType = 4;
			if (historyFragment != null && type != 1)
				transaction.show(historyFragment);
			else {
				historyFragment = new HistoryFragment();
				transaction.add(R.id.rl_content, historyFragment);
				historyFragment.setArguments(args1);
			}
			fragment = historyFragment;
			radioLeft.setText(R.string.rbtn_left1);
			radioRight.setText(R.string.rbtn_right1);
			radioLeft.setBackgroundResource(R.drawable.selector_top_radio_left_h);
			radioRight.setBackgroundResource(R.drawable.selector_top_radio_right_h);
			radioRight.setChecked(true);
			break;
		}
		// A page rebuilt above (type 1) replaces its old instance, which is removed rather than
		// left hidden behind it.
		if (type == 1 && fragment != null && fragmentManager.getFragments() != null) {
			for (Fragment old : fragmentManager.getFragments()) {
				if (old != null && old != fragment && old.getClass() == fragment.getClass())
					transaction.remove(old);
			}
		}
		transaction.commitAllowingStateLoss();
		// Refreshes the menu counters from the latest statusBean, including any count zeroed
		// above; a null statusBean is passed on as is.
		mLvLeftAdapter.setData(statusBean);
	}

	/**
	 * Hides every page that has been created; a null field means that page was never built.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mainfragment != null)
			transaction.hide(mainfragment);
		if(mainfragment2 != null)
			transaction.hide(mainfragment2);
		if (meetfragment != null)
			transaction.hide(meetfragment);
		if (neighbourfragment != null)
			transaction.hide(neighbourfragment);
		if (confragment != null)
			transaction.hide(confragment);
		if (likemefragment != null)
			transaction.hide(likemefragment);
		if (lookmefragment != null)
			transaction.hide(lookmefragment);
		if (historyFragment != null)
			transaction.hide(historyFragment);
		if (accfragment != null)
			transaction.hide(accfragment);
		if (appfragment != null)
			transaction.hide(appfragment);
		if (frifragment != null)
			transaction.hide(frifragment);
		if (msgfragment != null)
			transaction.hide(msgfragment);
		if (perfragment != null)
			transaction.hide(perfragment);
		if (setfragment != null)
			transaction.hide(setfragment);
		if (giftfragment != null)
			transaction.hide(giftfragment);
		if (userfragment != null)
			transaction.hide(userfragment);
		if(pullfragment!=null)
			transaction.hide(pullfragment);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button belongs to the dialog that mHandler shows for the re-login error code, which
		// registers this activity as its listener. It opens the login screen and closes this
		// activity.
		case R.id.tv_ok:
			Intent Login = new Intent(this,LoginActivity.class);
			startActivity(Login);
			finish();
			infoDialog.dismiss();
			break;
		// With the filter closed, the left button toggles the side menu. With it open, it acts as
		// back: it discards all filter choices and restores the bar without rebuilding the page.
		case R.id.tv_left:
			if (isGone) {
				if (pane.isOpen())
					pane.closePane();
				else
					pane.openPane();
			} else {
				sexFilter = "";
				area_id = "";
				isGone = true;
				pane.setEnabled(true);
				screenView.setVisibility(View.GONE);
				radioGroup.setVisibility(View.VISIBLE);
				tvLeft.setBackgroundDrawable(null);
				tvLeft.setText(this.getResources().getString(R.string.str_menu));
				tvTitle.setVisibility(View.GONE);
				tvRight.setBackgroundDrawable(null);
				tvRight.setText(this.getResources().getString(R.string.str_sort));
				rbtnAll.setChecked(true);
				tvAdd.setText("");
				tvJob.setText("");
				tvEducation.setText("");
				tvAge.setText("");
				tvConstellation.setText("");
			}
			break;
		// The first press opens the filter panel and disables pane sliding. The second press
		// confirms: it rebuilds the current page with showFrament(checkPosition, 1), which reads
		// sexFilter, area_id and the row texts, and only then clears them. Clearing first would
		// send an empty filter.
		case R.id.tv_right:
			if (isGone) {
				isGone = false;
				pane.setEnabled(false);
				radioGroup.setVisibility(View.INVISIBLE);
				tvTitle.setVisibility(View.VISIBLE);
				screenView.setVisibility(View.VISIBLE);
				String title = getResources().getString(R.string.screen_title);
				tvTitle.setText(title);
				tvLeft.setText("");
				tvLeft.setBackgroundResource(R.drawable.selector_btn_back_z);
				tvRight.setText("");
				tvRight.setBackgroundResource(R.drawable.selector_btn_define);

			} else {
				isGone = true;
				pane.setEnabled(true);
				screenView.setVisibility(View.GONE);
				radioGroup.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.GONE);
				tvLeft.setBackgroundDrawable(null);
				tvLeft.setText(this.getResources().getString(R.string.str_menu));
				tvRight.setBackgroundDrawable(null);
				tvRight.setText(this.getResources().getString(R.string.str_sort));
				showFrament(checkPosition,1);
				rbtnAll.setChecked(true);
				tvAdd.setText("");
				tvJob.setText("");
				tvEducation.setText("");
				tvAge.setText("");
				tvConstellation.setText("");
			}
			break;
		// sexFilter is empty for all, otherwise the marker strings also compared in
		// setData.
		case R.id.rbtn_all:
			sexFilter = "";
			break;
		case R.id.rbtn_man:
			sexFilter = "男";
			break;
		case R.id.rbtn_woman:
			sexFilter = "女";
			break;
		// The address picker returns through onActivityResult, which stores area_id and sets
		// intentType.
		case R.id.rl_add:
			 Intent intent = new Intent(this,AddressActivity.class);
			 startActivityForResult(intent,Config.ADDRESSACTIVITY);
			
			break;
		case R.id.rl_job:
			// selectRowId records which row asked, so onSureClick knows which TextView gets the chosen
			// item. The string is the server key for that list.
			selectRowId = R.id.rl_job;
			new getKeySelectThread("career").start();
			break;
		case R.id.rl_education:
			selectRowId = R.id.rl_education;
			new getKeySelectThread("education").start();
			break;
		case R.id.rl_age:
			selectRowId = R.id.rl_age;
			new getKeySelectThread("age_group").start();
			break;
		case R.id.rl_constellation:
			selectRowId = R.id.rl_constellation;
			new getKeySelectThread("constellation").start();
			break;
		// Closes the filter panel without clearing the choices or rebuilding the page, so they
		// remain for the next confirm.
		case R.id.tv_screen_none:
			isGone = true;
			pane.setEnabled(true);
			screenView.setVisibility(View.GONE);
			radioGroup.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
			tvLeft.setBackgroundDrawable(null);
			tvLeft.setText(this.getResources().getString(R.string.str_menu));
			tvRight.setBackgroundDrawable(null);
			tvRight.setText(this.getResources().getString(R.string.str_sort));
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_left:
			if (showType == 22)
				mainfragment.setViewType(0);
			else if (showType == 21)
				meetfragment.setViewType(0);
			else if(showType == 20)
				neighbourfragment.setViewType(0);
			else if (showType == 2)
				showFrament(4,1);
			else if (showType == 4)
				showFrament(8,1);
			break;
		case R.id.radio_right:
			if (showType == 22)
				mainfragment.setViewType(1);
			else if (showType == 21)
				meetfragment.setViewType(1);
			else if(showType == 20)
				neighbourfragment.setViewType(1);
			else if (showType == 2)
				showFrament(5,1);
			else if (showType == 4)
				showFrament(14,1);
			break;
		}
	}

	@Override
	public void onSureClick(int checkId, int id) {
		singleDialog.dismiss();
		switch (id) {
		case R.id.rl_job:
			tvJob.setText(arr[checkId]);
			break;
		case R.id.rl_education:
			tvEducation.setText(arr[checkId]);
			break;
		case R.id.rl_age:
			tvAge.setText(arr[checkId]);
			break;
		case R.id.rl_constellation:
			tvConstellation.setText(arr[checkId]);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Config.ADDRESSACTIVITY:
			// A null result means the picker was cancelled, so area_id and the area text stay as
			// they were.
			if (data == null)
				break;
			// A non-zero value makes the next onResume skip its refresh.
			intentType = data.getIntExtra("intentType", 0);
			String info = data.getStringExtra("info");
			area_id = data.getStringExtra("area_id");
			// area_id is stored even when only the display text is empty; the text is set only
			// when both are non-empty.
			if(!info.equals("")&&!area_id.equals("")){
				tvAdd.setText(info);
			}
			break;
		case Config.FROMGALLERYREQUEST:
			// 根据返回的Uri取得文件路径并上传头像
			checkPosition = 0;
			if (data != null) {
				Uri fileUri = data.getData();
				CarmerFilePath = Tools.getFilePathFromUri(fileUri, this);
				MyApp.getmInstance().setimage(CarmerFilePath);
				setPicToIcon(CarmerFilePath);
			} else
				CarmerFilePath = "";
			break;
		case Config.FROMCAMERAREQUEST:
			// CarmerFilePath was set by cameraListener before the camera opened; a result other
			// than RESULT_OK clears it, and an empty path is not uploaded.
			Log.i("Shaitu_img","Carmera"+CarmerFilePath);
			checkPosition = 0;
			if (data != null) {
				if (resultCode != RESULT_OK) {
					CarmerFilePath = "";
				}
				if (!CarmerFilePath.equals("")) {
					MyApp.getmInstance().setimage(CarmerFilePath);
					setPicToIcon(CarmerFilePath);
				}
			}
			break;
		// Marks the crop as coming from the gallery, so the crop result is read from uriOut.
		case Config.FROMGALLERYREQUEST2CROP:
			cropType = 1;
			if(data!=null){
				uri = data.getData();
				imgstring = uirtoString(uri);
				// No file path (a provider without a data column) or no picture there: nothing to upload.
				Bitmap picked = imgstring == null ? null : BitmapFactory.decodeFile(imgstring);
				if (picked == null)
					break;
				Log.i("imgstring", imgstring);
	
				
				// Pictures narrower than 1000 pixels are uploaded as they are; wider ones are
				// cropped first. For example, 800 wide uploads directly, while 1200 wide opens the
				// crop screen.
				if ((picked.getWidth() < 1000 )) {
					setPicToView();
				} else {
					// The crop writes its output to this file in external storage, addressed by
					// uriOut.
					temp = new File(Environment
							.getExternalStorageDirectory() + "/zhongxing.jpg");
					uriOut = Uri.fromFile(temp);
					startPhotoZoom(uri);
				}
			}
			break;
		case Config.FROMCAMERAREQUEST2CROP:
			// 裁剪外部存储中的临时图片
			cropType = 2;
			temp = new File(Environment.getExternalStorageDirectory() + "/zhongxing.jpg");
			uri = Uri.fromFile(temp);
			startPhotoZoom(uri);
			break;
		case Config.CUTOUTREQUEST:
				// 裁剪完成后保存到相册并上传
				checkPosition = 0;
				if (data != null) {
					data.getExtras();
					// cropType records which path started the crop. 2 reads the bitmap from uri;
					// anything else reads from uriOut. The bitmap is saved to the media store and
					// its file path is uploaded.
					if (cropType == 2) {
						Bitmap photo = BitmapFactory.decodeFile(uri.getPath());
						Uri savedUri = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), photo, null, null));
						imgstring = uirtoString(savedUri);
						setPicToView();
					} else {
						Bitmap photo = BitmapFactory.decodeFile(uriOut.getPath());
						Uri savedUri = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), photo, null, null));
						imgstring = uirtoString(savedUri);
						setPicToView();
					}
					// imgstring is the file path of the copy just inserted into the media store,
					// which setPicToView uploads.
					Log.i("imgstring", imgstring);
					
				}
			break;
		}
	}

	File temp;
	int cropType = 0;
	/**
	 * Opens the system crop screen for uri at a 2:1 aspect ratio and 3200 by 1600 output, writing
	 * a JPEG to uriOut. With return-data false, the picture is not returned in the result Intent.
	 * The result arrives as CUTOUTREQUEST.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 3200);
		intent.putExtra("outputY", 1600);
		intent.putExtra("output", uriOut);
		intent.putExtra("scale", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
				.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", false);
		startActivityForResult(intent, Config.CUTOUTREQUEST);
	}

	/**
	 * Uploads the file at imgstring as the personal background on a worker thread. Status 1 goes
	 * to myHandler, which dismisses the loading dialog and rebuilds the current page. Another
	 * status goes to mHandler as -1 with the server result, and no result as -2.
	 */
	private void setPicToView() {
		Log.i("titou_img", "imgURL=" + imgstring);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				ResultBean resultBean = null;
				try {
					resultBean = ParasJson.getResult(InterFace
							.UpPpersonalBg(imgstring));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (resultBean != null) {
					if (resultBean.status == 1) {
						myHandler.sendEmptyMessage(1);
					} else {
						Message msg = new Message();
						msg.what = -1;
						msg.obj = resultBean;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(-2);
				}
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Uploads the avatar file on a worker thread; a null path does nothing. Status 1 parses the
	 * photo URLs and sends them to myHandler as what 1, which rebuilds the current page. Other
	 * outcomes go to mHandler as -1 or -2, as in setPicToView.
	 */
	private void setPicToIcon(final String imgstring) {
		if (imgstring != null) {
			Log.i("titou_img", "imgURL=" + imgstring);
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					ResultBean resultBean = null;
					try {
						resultBean = ParasJson.getResultPhoto(InterFace
								.uploadPic(imgstring));
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (resultBean != null) {
						if (resultBean.status == 1) {
							PhotoBean urls = ParasJson.ParasPhotoUrl(resultBean);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = urls;
							myHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = -1;
							msg.obj = resultBean;
							mHandler.sendMessage(msg);
						}
					} else {
						mHandler.sendEmptyMessage(-2);
					}
					Looper.loop();
				}
			}.start();
		}
	}

	/**
	 * Resolves a content URI to a file path by reading the DATA column of the first row. It
	 * returns null when the query yields no cursor.
	 */
	public String uirtoString(Uri uri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			this.getContentResolver();
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;

	}

	/**
	 * Camera output path from cameraListener; empty means there is no picture to upload.
	 */
	private String CarmerFilePath = "";
	/**
	 * Handles upload and dialog messages: 0 shows the loading dialog, 1 ends an upload and
	 * rebuilds page checkPosition, and 11 shows the choice list with the array in obj.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing())
					loadDialog.show();
				break;
			case 1:
				loadDialog.dismiss();
				showFrament(checkPosition, 1);
				break;
			case 11:
				if (!singleDialog.isShowing())
					singleDialog.show();
				arr = (String[]) msg.obj;
				singleDialog.setData(arr,selectRowId);
				break;
			}
		}

	};

	/**
	 * myHandle serves auto login and list loading. -1 and -2 (login failed) open the login screen. 11 follows a successful login and starts the
	 * same loads as onResume, plus the VIP list. 111 shows the list from getKeySelectThread.
	 */
	private Handler myHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing())
					loadDialog.show();
				break;
			case -1:
			case -2:// 自动登录失败
				loadDialog.dismiss();
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				break;
			case 11:
				new setCheckInThread().start();
				new setCheckThread().start();
				new getVipListThread().start();
				new getDataThread().start();
				break;
			case 111:
				if (!singleDialog.isShowing())
					singleDialog.show();
				arr = (String[]) msg.obj;
				singleDialog.setData(arr,selectRowId);
				break;
			}
		}

	};

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isGone) {
				isGone = true;
				pane.setEnabled(true);
				screenView.setVisibility(View.GONE);
				radioGroup.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.GONE);
				tvLeft.setBackgroundDrawable(null);
				tvLeft.setText(this.getResources().getString(R.string.str_menu));
				tvRight.setBackgroundDrawable(null);
				tvRight.setText(this.getResources().getString(R.string.str_sort));
				sexFilter = "";
				area_id = "";
				rbtnAll.setChecked(true);
				tvAdd.setText("");
				tvJob.setText("");
				tvEducation.setText("");
				tvAge.setText("");
				tvConstellation.setText("");
			} else {
				if (pane.isOpen()) {
					pane.closePane();
				} else {
					if(checkPosition==1||checkPosition==2||checkPosition==-1){
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);
					}else
						showFrament(-1,1);
				}
			}
		}
		return true;
	}

	/**
	 * Click handler for the info dialog's update button: type 1 opens url in a browser after
	 * Tools.formatUrl, and any other type only dismisses the dialog.
	 */
	private class infoOkClick implements View.OnClickListener {
		String url;
		int type;

		public infoOkClick(int type, String url) {
			this.type = type;
			this.url = url;
		}

		public void onClick(View v) {
			if (type == 1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(Tools.formatUrl(url));
				intent.setData(content_url);
				startActivity(intent);
				if (infoDialog.isShowing())
					infoDialog.dismiss();
			} else {
				if (infoDialog.isShowing())
					infoDialog.dismiss();
			}
		}
	};

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static
	 * synchronized list is shared by all instances, so later loads of the same URI appear without
	 * the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Opening the pane sets a menu title and a back icon on the left button; closing it restores
	 * the bar for the current page through showClose.
	 */
	private class slideListener implements SlidingPaneLayout.PanelSlideListener{

		@Override
		public void onPanelClosed(View panel) {
			showClose(checkPosition);
		}
		
		@Override
		public void onPanelOpened(View panel) {
			radioGroup.setVisibility(View.INVISIBLE);
			tvRight.setVisibility(View.INVISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(getResources().getString(R.string.str_menu));
			tvLeft.setText("");
			tvLeft.setBackgroundResource(R.drawable.selector_btn_back_z);
		}

		@Override
		public void onPanelSlide(View panel, float slideOffset) {
		}
		
	}
	
	/**
	 * The list position counts the header as 0 and is used as the page number directly; menu
	 * choices always rebuild the page.
	 */
	private class slidItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			checkPosition = position;
			pane.closePane();
			showFrament(position,1);
		}
		
	}
	
	/**
	 * Loads the profile for the current uid: status 1 goes to dataHandle, another status to
	 * mHandler as -1, and no result as -2. Exceptions are only printed, so no message is shown.
	 */
	private class getDataThread extends Thread{
		@Override
		public void run() {
			try {
				ResultBean result = InterFace.getProFile(MyApp.getmInstance().getUid());
				if (result != null) {
					if (result.status == 1) {
						DataBean dataBean = ParasJson.ParasProfile(result);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = dataBean;
						dataHandle.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = -1;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(-2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs in with the remembered credentials, then authorizes the returned uid. The uid and
	 * tokens are stored in MyApp only when a token is parsed, and myHandle receives 11 whenever
	 * authorize reports status 1. Failures send -1 with the server message, or -2 when either call
	 * returns nothing.
	 */
	private class LoginThread extends Thread{
		public void run(){
			myHandle.sendEmptyMessage(0);
			UserRemberBean temp = MyApp.getmInstance().getRemeber();
			ResultBean result = InterFace.doLogin(temp.getUsername(), temp.getPwd(), "1");
			if (result != null) {
				if (result.status == 1) {
					myHandle.sendEmptyMessage(1);
					UidCode uidcode = ParasJson.ParasUidCode(result);
					ResultBean result2 = InterFace.authorize(uidcode.getUid());
					if (result2 != null) {
						if (result2.status == 1) {
							TokenCode tokenCode = ParasJson.ParasTokenCode(result2);
							if (tokenCode != null) {
								MyApp.getmInstance().setUserid(temp.getUsername());
								MyApp.getmInstance().setUid(tokenCode.getUid());
								MyApp.getmInstance().setOauth_token(tokenCode.getOauth_token());
								MyApp.getmInstance().setOauth_token_secret(tokenCode.getOauth_token_secret());
							}
							myHandle.sendEmptyMessage(11);
						} else {
							Message msg = new Message();
							msg.obj = result2.message;
							msg.what = -1;
							myHandle.sendMessage(msg);
						}
					} else {
						myHandle.sendEmptyMessage(-2);
					}
				} else {
					Message msg = new Message();
					msg.obj = result.message;
					msg.what = -1;
					myHandle.sendMessage(msg);
				}
			} else {
				myHandle.sendEmptyMessage(-2);
			}
		}
	}
	
	/**
	 * Fetches the choice list for one server key and sends it to myHandle as 111.
	 */
	private class getKeySelectThread extends Thread{
		
		String key;
		
		public getKeySelectThread(String key){
			this.key = key;
		}
		
		public void run(){
			ResultBean result = InterFace.getKeySelect(key);
			if (result != null) {
				if (result.status == 1) {
					// The data text is cut to a list: the first and last characters are dropped,
					// quotes are removed, each backslash becomes a space, and the text is split on
					// commas. For example, ["a","b"] gives "a" and "b". An item that contains a
					// comma is split in two.
					String[] arr = result.data
							.substring(1, result.data.length() - 1).replaceAll("\"", "")
							.replaceAll("\\\\", " ").split(",");
					Message msg = new Message();
					msg.what = 111;
					msg.obj = arr;
					myHandle.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(-2);
			}
		}
	}
	
	/**
	 * Fetches the new-item counts; mHandler case 111 stores them in statusBean and refreshes the
	 * menu counters.
	 */
	private class getStatusThread extends Thread{
		public void run(){
			ResultBean result = InterFace.newStatus();
			if (result != null) {
				if (result.status == 1) {
					StatusBean status = ParasJson.ParasUserStatus(result);
					Message msg = new Message();
					msg.what = 111;
					msg.obj = status;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(-2);
			}
		}
	}
	
	/**
	 * Sends the local version code to the server and passes the parsed reply to versionHandler.
	 * Only message 1 is handled there, so the start message and the errors have no visible effect.
	 */
	private class getVersionThread extends Thread {
		@Override
		public void run() {
			versionHandler.sendEmptyMessage(0);
			version_code = MyApp.getmInstance().getVersion();
			ResultBean result = InterFace.version(version_code);
			if (result != null) {
				if (result.status == 1) {
					VersionBean bean = ParasJson.ParaVersion(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bean;
					versionHandler.sendMessage(msg);
				} else {
					versionHandler.sendEmptyMessage(-1);
				}
			} else {
				versionHandler.sendEmptyMessage(-2);
			}
		}
	}
	
	/**
	 * Fetches the VIP list; mHandler case 11 stores it in dataLists.
	 */
	private class getVipListThread extends Thread{
		public void run(){
			ResultBean result = InterFace.getVipList();
			if (result != null) {
				if (result.status == 1) {
					ArrayList<DataBean> datalist = ParasJson.ParaVipList(result);
					Message msg = new Message();
					msg.what = 11;
					msg.obj = datalist;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(-2);
			}
		}
	}
	
	/**
	 * Sends the location from MyApp as decimal strings built by string concatenation; for example,
	 * 31.2 becomes "31.2".
	 */
	private class setCheckInThread extends Thread{
		public void run(){
			double latitude = MyApp.getmInstance().getLatitude();
			double longitude = MyApp.getmInstance().getLongitude();
			ResultBean result = InterFace.setCheckin(latitude+"", longitude+"");
			if (result != null) {
				if (result.status == 1) {
					mHandler.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(-2);
			}
		}
	}
	
	/**
	 * Registers this device's push ID with the server for the current uid; only a missing response
	 * is reported.
	 */
	private class setCheckThread extends Thread{
		public void run(){
			ResultBean result = InterFace.sendRegistrationID(MyApp.getmInstance().getUid(), JPushInterface.getRegistrationID(getApplicationContext()));
			if(result==null){
				mHandler.sendEmptyMessage(-2);
			}
		}
	}

	/**
	 * Handles results from most worker threads. -1 expects a ResultBean: the re-login error code
	 * opens a dialog whose OK goes to onClick, any other error code shows the server message, and
	 * a null error code shows nothing. -2 shows a generic failure toast, 111 stores the status
	 * counts, and 11 stores the VIP list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				ResultBean result = (ResultBean) msg.obj;
				if (result.error_code != null) {
					if (result.error_code.equals(Config.ERRCODE)) {
						infoDialog.showText(getResources().getString(R.string.str_login_again));
						infoDialog.setOkClickListenr(MainActivity.this);
					} else {
						MyApp.getmInstance().ShowToast(result.message);
					}
				}
				break;
			case 1:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				break;
			case 0:
				if (!loadDialog.isShowing())
					loadDialog.show();
				break;
			case -2:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				break;
			case 111:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				statusBean = (StatusBean) msg.obj;
				mLvLeftAdapter.setData(statusBean);
				break;
			case 11:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				dataLists = (ArrayList<DataBean>) msg.obj;
				break;
			}
		}
	};

	/**
	 * Records the file path chosen for the camera picture before capture; the FROMCAMERAREQUEST
	 * result reads it.
	 */
	private MyUpLoadImgDialog.onCameraListern cameraListener = new MyUpLoadImgDialog.onCameraListern() {
		@Override
		public void onCameraStart(String filePath) {
			CarmerFilePath = filePath;
		}
	};

	/**
	 * Offers an update when the server's version code is greater than the local one. For example,
	 * local 5 and server "6" opens the dialog with an update button that opens the download url.
	 * An empty server version is skipped.
	 */
	private Handler versionHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				VersionBean bean = (VersionBean) msg.obj;
				String version = bean.getVersion_code();
				String url = bean.getUrl();
				if (!version.equals("")) {
					int serviceVersion = Integer.parseInt(version);
					if (serviceVersion > version_code) {// 判断版本是否需要更新
						infoDialog.showText(getResources().getString(R.string.version_un_new));
						infoDialog.showUpdata(new infoOkClick(1, url));
					}
				}
				break;
			}
		}
	};
}
