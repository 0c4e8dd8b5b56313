/*
 * Shows another member's profile from a DataBean passed in the launching Intent, and lets the
 * viewer follow, greet, chat, send gifts, blacklist, report, or hear a voice intro. onCreate reads
 * the bean, fills four profile blocks and routes every registered click through one onClick
 * switch. Network calls run on short worker threads. These threads post result codes to one of
 * several main-thread Handlers, which update the views, the bean and the follow state. Voice clips
 * are downloaded into the app's sound folder and played through a single MediaPlayer that
 * onDestroy releases.
 */
package com.nordezo.member;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.bean.DataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.user.MyPhotoActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.PullDialog;
import com.nordezo.widget.ReportReasonDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.ChatActivity;
import com.nordezo.zhongxing.DynamicActivity;
import com.nordezo.zhongxing.GiftActivity;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click, pull-menu and report-confirm listener, so the dialogs built in initView
 * with "this" call back into onClick, onPullbackClick, onReportClick and onSureClick below.
 */
public class MemberDataActivity extends BaseActivity implements
		View.OnClickListener, PullDialog.OnSelectListener, ReportReasonDialog.OnSureListener {
	private ImageView headImg;
	private ImageLoader imageLoader;
	private InfoDialog infoDialog;
	private LoadingDialog loadingDialog;
	private DisplayImageOptions options;
	private PullDialog pullDialog;
	private String[] reason;
	private ReportReasonDialog reportDialog;
	private TextView tvLine;
	private TextView tv_pullback;
	private TextView tv_chat;
	private TextView tv_giving;
	private TextView tv_hello;
	private DataBean data;
	private TextView tvName;
	private TextView tvInfo;
	private TextView tvSign;
	private TextView tvPhotoNum;
	private TextView tvGoodNum;
	private TextView tvGiftNum;
	private TextView tvLikeNum;
	private ImageView imgVip;
	private ImageView imgCollect;
	private ImageView imgGood;
	private ImageView imgPlay;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private TextView item5_tv2;
	private TextView item6_tv2;
	private TextView item7_tv2;
	private TextView item8_tv2;
	private TextView item9_tv2;
	private TextView item10_tv2;
	private TextView item11_tv2;
	private TextView item12_tv2;
	private TextView item13_tv2;
	private TextView item14_tv2;
	private TextView item15_tv2;
	private TextView item16_tv2;
	private TextView item17_tv2;
	private TextView item18_tv2;
	private TextView item19_tv2;
	private TextView item20_tv2;
	private TextView item21_tv2;
	private TextView item22_tv2;
	private TextView item23_tv2;
	/**
	 * Mirrors data.followstatus as 0 or 1 and decides whether the next heart tap follows or
	 * unfollows. Only dataHandle case 11 flips it, after the server confirms.
	 */
	private int followstatus = 0;
	private int thumbstatus = 0;
	/**
	 * True while a setFollowThread is running; onClick ignores heart taps while it is set.
	 */
	private boolean isloving = false;
	private boolean islauding = false;
	private int menuPosition = 1;
	int goodId = 0;
	int laudId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentInfo must run before initView, because initView reads data throughout.
		// initListener must come after initView, because it uses the imgPlay and tv_pullback
		// fields that initView assigns.
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_member_data);
		getIntentInfo();
		initView();
		initListener();
	}

	private void initView() {
		setTitleRid(R.string.title_member_main);
		infoDialog = new InfoDialog(this);
		loadingDialog = new LoadingDialog(this);
		pullDialog = new PullDialog(this, this);
		reportDialog = new ReportReasonDialog(this, this);
		imageLoader = initImageLoader(this, imageLoader, "test");
		// The same no_backdrop1 drawable is shown while loading, for an empty URI and on failure.
		// A corner radius of 0 keeps the header image square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_backdrop1)
				.showImageForEmptyUri(R.drawable.no_backdrop1)
				.showImageOnFail(R.drawable.no_backdrop1).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		headImg = (ImageView) findViewById(R.id.img_pic);
		// The header shows the member's personal_bg1 background, fading in only the first time
		// that URL is displayed in this process.
		String img_url = data.personal_bg1;
		imageLoader.displayImage(img_url, headImg, options,	new AnimateFirstDisplayListener());
		tv_pullback = (TextView) findViewById(R.id.tv_pullback);
		tvLine = (TextView) findViewById(R.id.tv_line);
		tv_pullback.setVisibility(View.VISIBLE);
		tvLine.setVisibility(View.VISIBLE);
		view1 = findViewById(R.id.my_date_item1);
		imgPlay = (ImageView) view1.findViewById(R.id.img_play);
		// 是否是vip
		imgVip = (ImageView) view1.findViewById(R.id.img_vip);
		String grade = data.grade;
		// A grade of "0" gets the plain vip_2 badge; any other grade gets vip_2_h.
		if (grade.equals("0")) {
			imgVip.setImageResource(R.drawable.vip_2); // vip
		} else {
			imgVip.setImageResource(R.drawable.vip_2_h); // vip变黄
		}
		imgCollect = (ImageView) view1.findViewById(R.id.img_collect);
		// Sets both the local toggle state and the heart icon from the bean, so the first tap
		// sends the opposite request.
		if (data.followstatus.equals("0")) {
			followstatus = 0;
			imgCollect.setImageResource(R.drawable.love_l);
		} else {
			followstatus = 1;
			imgCollect.setImageResource(R.drawable.love_l_h);
		}
		tvName = (TextView) view1.findViewById(R.id.tv_name);
		String uname;
		// Falls back to the login name when no display name is set; gotoChat uses the same
		// fallback.
		if(data.uname == null) uname = data.login;
		else uname = data.uname;
		tvName.setText(uname);
		tvInfo = (TextView) view1.findViewById(R.id.tv_info);
		
		String sex;
		if(data.sex == null) sex = getResources().getString(R.string.screen_tv3);
		else sex = data.sex ;
		String sexLabel;
		// Only the exact value "女" gets the female label and icon. Any other value, including the
		// resource fallback used for a null sex, is shown as "男".
		if(sex.equals("女")){
			sexLabel = "女";
			Drawable icon = getResources().getDrawable(R.drawable.girl);
			// setCompoundDrawables draws the drawable at its current bounds, so the bounds must be
			// set to the intrinsic size or the icon would not appear.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(),icon.getIntrinsicHeight());
			tvInfo.setCompoundDrawables(icon, null, null, null);
		}else {
			sexLabel = "男";
			Drawable icon = getResources().getDrawable(R.drawable.boy);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(),icon.getIntrinsicHeight());
			tvInfo.setCompoundDrawables(icon, null, null, null);
		}
		// For example, old "25" and location "X" produce "25岁,X". A null field is concatenated as
		// the text "null".
		tvInfo.setText(data.old+"岁,"+data.location);
		tvSign = (TextView) view1.findViewById(R.id.tv_sign);
		String tag;
		if(data.intro == null) tag = getResources().getString(R.string.str_no_intro);
		else tag = data.intro ;
		tvSign.setText(tag);
		tvPhotoNum = (TextView) view1
				.findViewById(R.id.tv_photo_num);
		tvPhotoNum.setText(data.photos);
		tvGoodNum = (TextView) view1.findViewById(R.id.tv_dynamic_num);
		
		String dynamic_cnt = data.dynamic_cnt;
		// The server may send an empty string or the literal text "null" for the dynamic count;
		// both display as "0".
		if(dynamic_cnt.equals("")||dynamic_cnt.equals("null")){
			tvGoodNum.setText("0");
		}else{
			tvGoodNum.setText(data.dynamic_cnt);
		}
		
		tvGiftNum = (TextView) view1.findViewById(R.id.tv_gift_num);
		tvGiftNum.setText(data.giftcnt);
		tvLikeNum = (TextView) view1.findViewById(R.id.tv_like_num);
		tvLikeNum.setText(data.followcnt);
		//////////////////////////// 第二大模块
		view2 = findViewById(R.id.my_date_item2);
		// 性别
		item5_tv2 = (TextView) view2.findViewById(R.id.item5_tv2);
		// Reuses the label chosen above, so the detail row always matches the icon beside the age
		// line.
		item5_tv2.setText(sexLabel);
		// 出生日期
		item6_tv2 = (TextView) view2.findViewById(R.id.item6_tv2);
		String old;
		if(data.old == null) old = "";
		else old = data.birthday 	;
		item6_tv2.setText(old);
		// 身高
		item7_tv2 = (TextView) view2.findViewById(R.id.item7_tv2);
		String height;
		// From here on, each detail field follows one pattern: a null value becomes an empty
		// string, so the row shows blank rather than "null".
		if(data.height == null) height = "";
		else height = data.height ;
		item7_tv2.setText(height);
		// 体重
		item8_tv2 = (TextView) view2.findViewById(R.id.item8_tv2);
		String weight;
		if(data.weight == null) weight = "";
		else weight = data.weight ;
		item8_tv2.setText(weight);
		// 三围
		item9_tv2 = (TextView) view2.findViewById(R.id.item9_tv2);
		String bwh;
		if(data.bwh == null) bwh = "";
		else bwh = data.bwh ;
		item9_tv2.setText(bwh);
		// 中剧
		item10_tv2 = (TextView) view2.findViewById(R.id.item10_tv2);
		String medium;
		if(data.medium == null) medium = "";
		else medium = data.medium ;
		item10_tv2.setText(medium );
		// 学历
		item11_tv2 = (TextView) view2.findViewById(R.id.item11_tv2);
		String education;
		if(data.education == null) education= "";
		else education= data.education ;
		item11_tv2.setText(education);
		// 职业
		item12_tv2 = (TextView) view2.findViewById(R.id.item12_tv2);
		String career;
		if(data.career == null) career = "";
		else career = data.career ;
		item12_tv2.setText(career);
		// 年收入
		item13_tv2 = (TextView) view2.findViewById(R.id.item13_tv2);
		String income;
		if(data.income == null) income = "";
		else income = data.income ;
		item13_tv2.setText(income);
		// 房车
		item14_tv2 = (TextView) view2.findViewById(R.id.item14_tv2);
		String has_house;
		if(data.has_house == null) has_house = "";
		else has_house = data.has_house ;
		item14_tv2.setText(has_house);
		// 城市
		item15_tv2 = (TextView) view2.findViewById(R.id.item15_tv2);
		String location;
		if(data.location == null) location = "";
		else location = data.location ;
		item15_tv2.setText(location);
		// ////第三大模块
		view3 = findViewById(R.id.my_date_item3);

		// 爱好
		item16_tv2 = (TextView) view3.findViewById(R.id.item16_tv2);
		String hobby;
		if(data.hobby == null) hobby = "";
		else hobby = data.hobby ;
		item16_tv2.setText(hobby);
		// 喜欢吃的
		item17_tv2 = (TextView) view3.findViewById(R.id.item17_tv2);
		String food;
		if(data.food == null) food = "";
		else food = data.food ;
		item17_tv2.setText(food);
		// 爱好运动
		item18_tv2 = (TextView) view3.findViewById(R.id.item18_tv2);
		String sports;
		if(data.sports == null) sports = "";
		else sports = data.sports ;
		item18_tv2.setText(sports);
		// 喜欢音乐
		item19_tv2 = (TextView) view3.findViewById(R.id.item19_tv2);
		String music;
		if(data.music == null) music = "";
		else music = data.music ;
		item19_tv2.setText(music);
		// ////第四大模块
		view4 = findViewById(R.id.my_date_item4);
		// 血型
		item20_tv2 = (TextView) view4.findViewById(R.id.item20_tv2);
		String blood;
		if(data.blood == null) blood = "";
		else blood = data.blood ;
		item20_tv2.setText(blood);
		// 母校
		item21_tv2 = (TextView) view4.findViewById(R.id.item21_tv2);
		String mother_school;
		if(data.mother_school == null) mother_school = "";
		else mother_school = data.mother_school ;
		item21_tv2.setText(mother_school);
		// 信仰
		item22_tv2 = (TextView) view4.findViewById(R.id.item22_tv2);
		String religion;
		if(data.religion == null) religion = "";
		else religion = data.religion ;
		item22_tv2.setText(religion);
		// 容貌
		item23_tv2 = (TextView) view4.findViewById(R.id.item23_tv2);
		String looksText = "";
		if(data.looks == null) looksText = "";
		else looksText = data.looks ;
		item23_tv2.setText(looksText);
		// The play button stays visible only when voice_profile is non-null and non-empty;
		// otherwise it is hidden and cannot be tapped.
		if(data.voice_profile != null  && !data.voice_profile.equals("")){
			
		}else{
			imgPlay.setVisibility(View.GONE);
		}
	}

	private void getIntentInfo() {
		// The bean must be present under "data", since initView dereferences it without a check.
		// The "type" extra defaults to 1 when absent.
		data = (DataBean) getIntent().getSerializableExtra("data");
		menuPosition = getIntent().getIntExtra("type", 1);

	}

	private void initListener(){
		// Every view registered here, plus tv_ok from the info dialog, is dispatched by id in
		// onClick.
		imgPlay.setOnClickListener(this);
		imgCollect.setOnClickListener(this);
		findViewById(R.id.ll_photo).setOnClickListener(this);
		findViewById(R.id.ll_good).setOnClickListener(this);
		findViewById(R.id.ll_gift).setOnClickListener(this);
		findViewById(R.id.ll_like).setOnClickListener(this);
		findViewById(R.id.tv_hellow).setOnClickListener(this);
		findViewById(R.id.tv_chat).setOnClickListener(this);
		findViewById(R.id.tv_giving).setOnClickListener(this);
		tv_pullback.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tv_ok comes from the info dialog that dataHandle opens when the server reports the
		// Config.ERRCODE error. It opens the login screen and closes this one.
		case R.id.tv_ok:
			Intent login = new Intent(MemberDataActivity.this,
					LoginActivity.class);
			startActivity(login);
			finish();
			infoDialog.dismiss();
			break;

		case R.id.tv_hellow:
			new SayHelloThread(data.uid).start();			
			break;

		case R.id.tv_chat:
			gotoChat();
			break;

		case R.id.tv_giving:
			Intent intent = new Intent(MemberDataActivity.this,GiftActivity.class);
			// The gift screen receives the whole serializable bean rather than only the uid.
			intent.putExtra("data", data);
			startActivity(intent);
			break;
		case R.id.tv_pullback:
			// Opens the pull menu; its blacklist and report choices come back through
			// onPullbackClick and onReportClick.
			if (!pullDialog.isShowing()) {
				pullDialog.show();
			}
			break;
		case R.id.img_play:
			// Acts as a toggle: a tap during playback stops it and restores the play icon.
			// Otherwise playSound starts and the stop icon is shown at once, even if the clip
			// still has to download first.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				imgPlay.setImageResource(R.drawable.voice_2);
				break;
			}
			playSound();
			imgPlay.setImageResource(R.drawable.voice_2_stop);
			break;
		case R.id.img_collect:
			if(!isloving) new setFollowThread(followstatus).start();
			break;
		case R.id.ll_photo:
			Intent PhotoList = new Intent(MemberDataActivity.this, MyPhotoActivity.class);
			// The photo screen gets the member's uid and is_rare flag, plus OpenPhotoList 2.
			PhotoList.putExtra("f_uid", data.uid);
			PhotoList.putExtra("is_rare", data.is_rare);
			PhotoList.putExtra("OpenPhotoList", 2);
			startActivity(PhotoList);
			break;
		case R.id.ll_good:
			Intent Dyn = new Intent(MemberDataActivity.this, DynamicActivity.class);
			Dyn.putExtra("userid", data.uid);
			startActivity(Dyn);
			break;
		case R.id.ll_gift:
			Intent GetGift = new Intent(MemberDataActivity.this, GetGiftActivity.class);
			GetGift.putExtra("f_uid", data.uid);
			startActivity(GetGift);
			break;
		case R.id.ll_like:
			break;
		case R.id.btn_back:
		    finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives what 1 from DownLoadThread, with the saved file name in obj, and plays that file
	 * from the sound folder on the main thread.
	 */
	private Handler dhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				playMusic(MyApp.getmInstance().soundFile + "/"
						+ msg.obj);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * A single player is kept for the activity's lifetime; playMusic resets it for each clip and
	 * onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	private void playSound() {
		// For example, uid 42 is looked up as soundFile + "/42.amr". If that file exists it plays
		// immediately; otherwise the voice_profile URL is downloaded first.
		String filePath = MyApp.getmInstance().soundFile + "/" + data.uid
				+ ".amr";
		File file = new File(filePath);
		if (file.exists()) {
			playMusic(filePath);
		} else {
			new DownLoadThread(data.voice_profile).start();
		}
	}

	// 播放
	private void playMusic(String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset returns the player to its idle state so setDataSource can be called again
			// after an earlier clip. prepare is synchronous and runs on the calling thread. Any
			// failure is only printed, and the button keeps its stop icon.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();

			// Restores the play icon when a clip finishes on its own, matching the stop branch in
			// onClick.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					imgPlay.setImageResource(R.drawable.voice_2);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Message 1 closes the screen after a successful blacklist; message 11 toasts a successful
	 * greeting.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			case 11:
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_hello_success));
				break;

			default:
				break;
			}
		};
	};

	private void gotoChat() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("uid", data.uid);
		// The chat screen receives the same name fallback used for the title, plus the large
		// avatar and the is_rare flag.
		intent.putExtra("uname",data.uname==null?data.login:data.uname);
		intent.putExtra("image",data.avatar_big);
		intent.putExtra("is_rare",data.is_rare);
		this.startActivity(intent);

	}


	public ImageLoader initImageLoader(Context context,
			ImageLoader imageLoader, String dirName) {

		// ImageLoader is a process-wide singleton, so destroying and reinitialising it here
		// replaces the configuration for every other screen that uses it.
		imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(initImageLoaderConfig(context, dirName));
		return imageLoader;
	}

	private ImageLoaderConfiguration initImageLoaderConfig(Context context,
			String dirName) {
		// Three low-priority threads serve requests in LIFO order, so the most recently requested
		// image loads first. Disc-cache files are named by an MD5 of the URL inside the directory
		// given by dirName.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(dirName)))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		return config;
	}

	private int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// The cache gets one eighth of the app's memory class, in MiB, with integer division.
			// For example, a class of 64 gives 8 MiB, and 20 gives 2 MiB.
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			// Below API 5 getMemoryClass is unavailable, so a fixed 2 MiB is used.
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the record of URLs already shown is shared by all listeners
		 * in the process and tolerates the loader's worker threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// 是否第一次显示
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any clip still playing, then releases the native player so its resources are freed
		// with the activity.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.release();
	}

	@Override
	public void onPullbackClick() {
		// Blacklisting asks for confirmation first. The cancel-style click listener attached below
		// starts SetPullBlackThread.
		if (!infoDialog.isShowing()) {
			infoDialog.show();
		}
		infoDialog.showTextColor(getResources().getString(R.string.pullblack_hint));
		infoDialog.showCancelClick(true, new ClickListener());
	}

	@Override
	public void onReportClick() {
		// First step of reporting: fetch the reason list, which handler case 1 shows in
		// reportDialog.
		new getDenouceThread().start();
	}

	@Override
	public void onSureClick(int checkId, int id) {
		// Second step: checkId indexes the reason array stored by handler case 1, so it only works
		// after the reasons have been loaded.
		new DenouceThread(checkId).start();
	}

	private class ClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			new SetPullBlackThread().start();
		}
	}

	private class SetPullBlackThread extends Thread {
		@Override
		public void run() {
			// On success, mHandler closes the screen. A server rejection goes to dataHandle with
			// the bean, and no reply at all posts -2.
			ResultBean bean = InterFace.addBlackList(data.uid);
			if (bean != null) {
				if (bean.status == 1) {
					mHandler.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = bean;
					dataHandle.sendMessage(msg);
				}
			} else {
				dataHandle.sendEmptyMessage(-2);
			}
		}
	}

	private class DownLoadThread extends Thread {
		String url;

		public DownLoadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// The last path segment becomes the saved file name. For example, ".../voice/42.amr"
			// is saved and played as "42.amr".
			String[] str = url.split("/");
			Boolean isOk = false;
			// A failed download is not retried and nothing is played; a second tap tries again.
			while (!isOk) {
				isOk = MyApp.getmInstance().download(url,
						str[str.length - 1]);
				if (!isOk)
					return;
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = str[str.length - 1];
			dhandler.sendMessage(msg);
		}
	}

	private class getDenouceThread extends Thread {
		@Override
		public void run() {
			// A status-1 reply is parsed into an array of reason strings and handed to the main
			// thread as what 1.
			ResultBean bean = InterFace.getReportReason();
			if (bean != null) {
				if (bean.status == 1) {
					String[] reasons = ParasJson.getReportReason(bean.data);
					Message msg = new Message();
					msg.obj = reasons;
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = bean;
					handler.sendMessage(msg);
				}
			} else {
				dataHandle.sendEmptyMessage(-2);
			}
		}
	}

	private class DenouceThread extends Thread {
		int checkId;

		public DenouceThread(int checkId) {
			this.checkId = checkId;
		}

		@Override
		public void run() {
			// Sends the text of the chosen reason, not its index, along with the reported member's
			// uid.
			ResultBean bean = InterFace
					.denouce(data.uid, reason[checkId]);
			if (bean != null) {
				if (bean.status == 1) {
					handler.sendEmptyMessage(11);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = bean;
					handler.sendMessage(msg);
				}
			} else {
				dataHandle.sendEmptyMessage(-2);
			}
		}
	}

	private class SayHelloThread extends Thread {
		String t_uid;

		public SayHelloThread(String t_uid) {
			this.t_uid = t_uid;
		}

		@Override
		public void run() {
			// Title format is "4," + own uid + ",0," + own name, e.g. uid 42 gives "4,42,0,"
			// followed by the name. It is sent as message type 4.
			String title = "4," + MyApp.getmInstance().getUid() + ",0,"
					+ MyApp.getmInstance().getUname();
			ResultBean bean = InterFace.sendMessage(title, "", t_uid, 4);
			// The success toast is shown for a status-1 reply; any other shows the server's message.
			if (bean != null) {
				if (bean.status == 1) {
					mHandler.sendEmptyMessage(11);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = bean;
					dataHandle.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Drives the report dialog. Case 1 stores the reasons for DenouceThread and shows them; case
	 * 11 closes the dialog and toasts success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				reason = (String[]) msg.obj;
				if (!reportDialog.isShowing()) {
					reportDialog.show();
				}
				// The reasons are set after show() so the dialog fills even if it was already
				// open.
				reportDialog.setData(reason, 1);
			}
				break;
			case 11:
				reportDialog.dismiss();
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_report_success));
				break;
			}
		};
	};

	/**
	 * Shared result handler. -1 carries a failed ResultBean, -2 means no reply, and 11 confirms a
	 * follow change. Each error branch first hides the loading dialog.
	 */
	private Handler dataHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ResultBean bean = (ResultBean) msg.obj;
				// Only the Config.ERRCODE error asks the user to log in again, through the info
				// dialog whose OK button reaches onClick as tv_ok. Any other error toasts the
				// server's message.
				if (bean.error_code != null
						&& bean.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(MemberDataActivity.this);
				} else
					MyApp.getmInstance().ShowToast(bean.message);
			}
				break;
			case -2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				break;
			case 11:
				// Flips the follow state and adjusts the visible count. For example, followcnt
				// "12" becomes "13" on follow and "11" on unfollow. followcnt must hold a decimal
				// integer, since parseInt throws otherwise.
				if (followstatus == 0) {
					followstatus = 1;
					imgCollect.setImageResource(R.drawable.love_l_h);
					data.followstatus = "1";
					int count = Integer.parseInt(data.followcnt);
					data.followcnt = (count + 1) + "";
					tvLikeNum.setText(data.followcnt);
				} else {
					followstatus = 0;
					imgCollect.setImageResource(R.drawable.love_l);
					data.followstatus = "0";
					int count = Integer.parseInt(data.followcnt);
					data.followcnt = (count - 1) + "";
					tvLikeNum.setText(data.followcnt);
				}
				break;
			case 111:
				if (thumbstatus == 0) {
					thumbstatus = 1;
					imgGood.setImageResource(R.drawable.laud_h);
					data.thumbstatus = "1";
					int count = Integer.parseInt(data.thumbcnt);
					data.thumbcnt = (count + 1) + "";
					tvGoodNum.setText(data.thumbcnt);
				} else {
					thumbstatus = 0;
					imgGood.setImageResource(R.drawable.laud);
					data.thumbstatus = "0";
					int count = Integer.parseInt(data.thumbcnt);
					data.thumbcnt = (count - 1) + "";
					tvGoodNum.setText(data.thumbcnt);
				}
				break;
			}
		};
	};

	private class setFollowThread extends Thread {
		int type;

		public setFollowThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Set on the worker thread and cleared at the end of run, so the guard covers the
			// whole network call.
			isloving = true;
			ResultBean bean = null;
			// Type 0, meaning not yet followed, creates the follow; any other value removes it.
			if (type == 0)
				bean = InterFace.followCreate(data.uid);
			else
				bean = InterFace.followDestroy(data.uid);
			if (bean != null) {
				if (bean.status == 1) {
					dataHandle.sendEmptyMessage(11);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = bean;
					dataHandle.sendMessage(msg);
				}
			} else {
				dataHandle.sendEmptyMessage(-2);
			}
			// Cleared after any reply, or none, so a failed follow can be tried again.
			isloving = false;
		}
	}
}
