/*
 * Shows one member's profile and lets the user act on it: follow, say hello, chat, play a voice
 * intro, browse an album, move to the next member or blacklist. Each network call runs on its own
 * worker thread and posts a Message to one of three main-thread Handlers. dataHandle fills the
 * views, dhandler plays a downloaded voice file, and mHandler switches member, shows the hello
 * toast or closes the screen. On each resume getDataThread reloads the profile, and a successful
 * profile reply starts the album fetch, whose reply builds the image pager. uid, data and the
 * status flags are shared between the workers and the main thread.
 */
package com.nordezo.member;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordezo.bean.AlbumBean;
import com.nordezo.bean.DataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.fragment.ImageFragment;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.LoginActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.ChatActivity;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the image fragment's tap callback so that a tap on a photo toggles the bars the same
 * way as a tap on the pager.
 */
public class MemberMainActivity extends BaseActivity implements
		View.OnClickListener, ImageFragment.onClickCallBack {
	private ViewPager viewPager;
	private ImageLoader imageLoader;
	private ImageView imgVip, imgPlay, imgLove;
	private TextView tvName, tvInfo, tvSign, tvData, tvHello, tvChat, tvNext,
			tvPosition, tvNum;
	private LoadingDialog loadingDialog;
	private LinearLayout llBottom;
	private InfoDialog infoDialog;
	/**
	 * Null until the first profile reply is handled; every later profile reply, including a switch
	 * to the next member, replaces it.
	 */
	private DataBean data;
	/**
	 * Starts as the intent's "uid" extra; mHandler overwrites it when the screen moves to the next
	 * member, so later requests target that member.
	 */
	private String uid;
	private boolean barsShown = true;
	/**
	 * The default of 1 never survives, because getIntentInfo() overwrites it and falls back to 0.
	 * A value of 4 or 5 turns the next button into blacklist, 0 hides it, and 1 asks the neighbor
	 * query for type 1 instead of 2.
	 */
	private int menuPosition = 1;
	/**
	 * Local 0/1 mirrors of the loaded profile's follow and thumb state; the toggle cases in
	 * dataHandle flip them.
	 */
	private int followstatus = 0, thumbstatus = 0;
	/**
	 * Written by getDataThread on a worker thread and read on the main thread to allow chat.
	 */
	private boolean loadSuccess = false;
	/**
	 * True while a setFollowThread is running; read by the heart button's click handler.
	 */
	private boolean isloving = false;
	private boolean islauding = false;
	int goodId = 0;
	int laudId = 0;
	List<View> viewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_membermain);
		// Must run before initView(), which reads menuPosition to set up the next button.
		getIntentInfo();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including a return from the data or chat screen, so counts and
		// follow state are fetched again each time.
		new getDataThread().start();
	}

	private void initView() {

		// Replaces the process-wide ImageLoader setup with this screen's configuration, with its
		// disc cache under the relative directory "test".
		imageLoader = initImageLoader(this, imageLoader, "test");

		loadingDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);

		imgVip = (ImageView) findViewById(R.id.img_vip);
		imgPlay = (ImageView) findViewById(R.id.img_play);
		imgLove = (ImageView) findViewById(R.id.img_collect);

		viewPager = (ViewPager) findViewById(R.id.viewpage);

		imgPlay.setOnClickListener(this);
		imgLove.setOnClickListener(this);

		tvData = (TextView) findViewById(R.id.tv_data);
		tvHello = (TextView) findViewById(R.id.tv_hello);
		tvChat = (TextView) findViewById(R.id.tv_chat);
		tvNext = (TextView) findViewById(R.id.tv_next);

		tvPosition = (TextView) findViewById(R.id.tv_position);
		tvNum = (TextView) findViewById(R.id.tv_num);

		if (menuPosition == 4 || menuPosition == 5) {
			tvNext.setText(getResources().getString(R.string.pullback));
			Drawable drawable = getResources().getDrawable(R.drawable.pullblack);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvNext.setCompoundDrawables(drawable, null, null, null);
		}

		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

		tvData.setOnClickListener(this);
		tvHello.setOnClickListener(this);
		tvChat.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		viewPager.setOnClickListener(this);
		findViewById(R.id.rl_content_member)
				.setOnClickListener(this);

		tvName = (TextView) findViewById(R.id.tv_name);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvSign = (TextView) findViewById(R.id.tv_sign);

		if (menuPosition == 0) {
			tvNext.setVisibility(View.GONE);
		}

	}

	/**
	 * The imageLoader argument is overwritten at once with the singleton, so the value passed in
	 * has no effect. Destroying an initialized loader first lets init() apply the new
	 * configuration.
	 */
	@SuppressWarnings("deprecation")
	public ImageLoader initImageLoader(Context context,
			ImageLoader imageLoader, String dirName) {
		imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(initImageLoaderConfig(context, dirName));
		return imageLoader;
	}

	private ImageLoaderConfiguration initImageLoaderConfig(Context context,
			String dirName) {
		// Three loader threads below normal priority. LIFO order makes the most recently requested
		// image load first. Only one size of each image is kept in memory, and disc files are
		// named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(dirName)))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		return config;
	}

	@SuppressWarnings("deprecation")
	private int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

	private void getIntentInfo() {
		uid = getIntent().getStringExtra("uid");
		// A missing "type" extra gives 0, which hides the next button.
		menuPosition = getIntent().getIntExtra("type", 0);
	}

	/**
	 * Receives a finished voice download from DownLoadThread; msg.obj is the file name, joined to
	 * the app's sound directory before playback on the main thread.
	 */
	private Handler dhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String path = MyApp.getmInstance().soundFile + "/"
						+ msg.obj;
				playMusic(path);
				break;

			default:
				break;
			}
		}
	};

	// 进入聊天室
	private void gotoChat() {
		// Reads uname, avatar and the rare flag from the loaded profile, so data must be set
		// before this runs.
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("uname", data.uname);
		intent.putExtra("image", data.avatar_big);
		intent.putExtra("is_rare", data.is_rare);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Handles this screen's views and also the info dialog's OK button, which dataHandle
		// registers with this activity for the re-login prompt.
		switch (v.getId()) {
		case R.id.tv_chat:
			if (loadSuccess) {
				gotoChat();
			}
			break;
		case R.id.tv_data:
			// Before the profile has loaded there is nothing to show yet.
			if (data == null)
				break;
			Intent intent = new Intent(this, MemberDataActivity.class);
			intent.putExtra("data", data);
			intent.putExtra("type", menuPosition);
			startActivity(intent);

			break;
		case R.id.tv_hello:
			// Sends a greeting to the current uid; the result comes back as a toast through
			// mHandler or dataHandle.
			new SayHelloThread(uid).start();
			break;
		case R.id.img_play:// 播放语音介绍
			// The button toggles playback. Stopping restores the play icon, and starting shows the
			// stop icon. Before the profile has loaded there is nothing to play.
			if (data == null)
				break;
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				imgPlay.setImageResource(R.drawable.voice_2);
			} else {
				playSound();
				imgPlay.setImageResource(R.drawable.voice_2_stop);
			}
			break;
		case R.id.img_collect:
			if (!isloving && data != null) {
				// isloving blocks a second follow request while one is running. Any reply, or none,
				// clears it. The reply's toggle needs the loaded profile.
				new setFollowThread(followstatus).start();
			}
			break;
		case R.id.viewpage:
			// barsShown true means the title and bottom bar are visible, so a tap hides them.
			// onClickImage() must toggle the same way.
			if (barsShown) {
				barsShown = false;
				setTopGone(false);
				llBottom.setVisibility(View.GONE);
			} else {
				barsShown = true;
				setTopGone(true);
				llBottom.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_next:

			// In positions 4 and 5 the dialog's listener (ClickListener) starts the blacklist
			// request. Every other position fetches the next member instead.
			if (menuPosition == 4 || menuPosition == 5) {
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				infoDialog.showTextColor(getResources().getString(
						R.string.pullblack_hint));
				infoDialog.showCancelClick(true, new ClickListener());

			} else {
				new toNextThread().start();

			}
			break;
		case R.id.tv_ok:
			// Reached only from the re-login prompt: opens login and closes this screen.
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
			finish();
			infoDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * A single player for the whole screen. playMusic() resets and reuses it, and onDestroy()
	 * releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// release() also stops a voice intro that is still playing.
		mMediaPlayer.release();
	}

	/**
	 * Plays a cached file named uid + ".amr" when one exists. Otherwise it downloads
	 * voice_profile, which is saved under the URL's last segment, so a later tap finds the cache
	 * only when that segment equals uid + ".amr".
	 */
	private void playSound() {
		String path = MyApp.getmInstance().soundFile + "/" + data.uid + ".amr";
		File file = new File(path);
		if (file.exists()) {
			playMusic(path);
		} else {
			if (data.voice_profile == null || data.voice_profile.equals("")) {

			} else {
				new DownLoadThread(data.voice_profile).start();
			}
		}
	}

	/**
	 * stop() and then reset() return the player to the idle state, which setDataSource() requires.
	 * prepare() is synchronous, so it blocks the calling thread until the file is ready. On any
	 * exception the trace is printed and the icon is left unchanged.
	 */
	private void playMusic(String path) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Puts the play icon back when the clip ends by itself.
							imgPlay.setImageResource(R.drawable.voice_2);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter on every album load, so the pages always reflect the latest member. The
	 * counter starts at "1" of the album size.
	 */
	private void setAlbum(ArrayList<AlbumBean> albumBean) {

		tvNum.setText(albumBean.size() + "");// 相册总数
		tvPosition.setText("1");

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), albumBean);

		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new pageChange());
		viewPager.setCurrentItem(0);

	}

	/**
	 * Both callers assign data to dataBean just before calling, so the voice check below, which
	 * reads data, sees the same profile.
	 */
	private void setData(DataBean dataBean) {

		setTitleString(dataBean.uname);

		// A grade of "0" shows the plain VIP icon; any other value shows the highlighted one.
		if (dataBean.grade.equals("0")) {
			imgVip.setImageResource(R.drawable.vip_2);

		} else {
			imgVip.setImageResource(R.drawable.vip_2_h);
		}
		String name = null;
		if (dataBean.uname == null) {
			name = this.getResources().getString(R.string.str_anonymous);
		} else {
			name = dataBean.uname;
		}

		String sexName = null;
		if (dataBean.sex == null) {
			sexName = this.getResources().getString(R.string.screen_tv3);
		} else {
			sexName = dataBean.sex;
		}

		// A null sex falls back to a resource string, and every value other than this literal
		// shows the boy icon.
		if (sexName.equals("女")) {
			Drawable drawable = getResources().getDrawable(R.drawable.girl);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			tvInfo.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.boy);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			tvInfo.setCompoundDrawables(drawable, null, null, null);
		}

		// Age, the age suffix and the location are joined with no separator, e.g. "25" + suffix +
		// location.
		tvInfo.setText(dataBean.old + getResources().getString(R.string.str_old)
				+ dataBean.location);

		String sign = null;
		if (dataBean.intro == null) {
			sign = this.getResources().getString(R.string.str_no_intro);
		} else {
			sign = dataBean.intro;
		}

		tvName.setText(name);
		tvSign.setText(sign);

		// A null follow status, or any value other than "0", counts as followed.
		if (dataBean.followstatus != null
				&& dataBean.followstatus.equals("0")) {
			// 未关注
			followstatus = 0;
			imgLove.setImageResource(R.drawable.love_b);
		} else {
			// 已关注
			followstatus = 1;
			imgLove.setImageResource(R.drawable.love_b_h);
		}

		// Same rule for thumbs: only "0" means not thumbed.
		if (dataBean.thumbstatus != null && dataBean.thumbstatus.equals("0")) {
			thumbstatus = 0;
		} else {
			thumbstatus = 1;
		}
		// Without a voice profile the play button is hidden. playSound() would have nothing to
		// fetch anyway. A next member with one shows it again.
		if (data.voice_profile == null || data.voice_profile.equals("")) {
			imgPlay.setVisibility(View.GONE);
		} else {
			imgPlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by ImageFragment on a tap; must keep the same toggle as the viewpage case in
	 * onClick().
	 */
	@Override
	public void onClickImage() {
		if (barsShown) {
			barsShown = false;
			setTopGone(false);
			llBottom.setVisibility(View.GONE);
		} else {
			barsShown = true;
			setTopGone(true);
			llBottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the voice intro off the main thread, then hands the saved file name to dhandler for
	 * playback.
	 */
	private class DownLoadThread extends Thread {
		String url;

		public DownLoadThread(String s) {
			url = s;
		}

		public void run() {
			// The saved file name is the URL's last path segment; for example ".../voice/123.amr"
			// gives "123.amr".
			String s[] = url.split("/");
			Boolean isOk = false;
			// 下载失败时不重试，也不播放；再点播放键会重新下载
			while (isOk == false) {
				isOk = MyApp.getmInstance().download(url,
						s[s.length - 1]);
				if (!isOk)
					return;
			}

			// Playback goes through dhandler because the player and the play icon belong to the
			// main thread.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = s[s.length - 1];
			dhandler.sendMessage(msg);

		}
	}

	/**
	 * Creates an ImageFragment per photo on demand; the state adapter can drop off-screen
	 * fragments and rebuild them from the album list. A null list gives zero pages.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		ArrayList<AlbumBean> albums;

		public ImagePagerAdapter(FragmentManager fm,
				ArrayList<AlbumBean> albumBean) {
			super(fm);
			this.albums = albumBean;
		}

		@Override
		public int getCount() {
			return (albums == null) ? 0 : albums.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = albums.get(position).getPhoto();// 设置大图信息
			return ImageFragment.newInstance(url);
		}

	}

	private class pageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Pages are 0-based, so page 0 shows "1" next to the total set in setAlbum().
			tvPosition.setText((position + 1) + "");
		}

	}

	/**
	 * Loads the current uid's profile. A 0 message shows the loading dialog on the main thread
	 * first. The reply becomes 1 (profile), -1 (server error) or -2 (no reply). An exception is
	 * only printed, and no further message is sent.
	 */
	private class getDataThread extends Thread {

		@Override
		public void run() {
			try {

				dataHandle.sendEmptyMessage(0);
				// Cleared at the start so chat stays disabled while a reload is running.
				loadSuccess = false;
				ResultBean resultBean = InterFace.getProFile(uid);

				// The visit is logged whatever the profile request returns.
				InterFace.logHistory(uid);
				if (resultBean != null) {
					if (resultBean.status == 1) {// 获取个人数据
						DataBean dataBean = ParasJson.ParasProfile(resultBean);

						Message msg = new Message();
						msg.what = 1;
						loadSuccess = true;
						msg.obj = dataBean;
						dataHandle.sendMessage(msg);
					} else {

						Message msg = new Message();
						msg.what = -1;
						msg.obj = resultBean;
						dataHandle.sendMessage(msg);
					}
				} else {
					dataHandle.sendEmptyMessage(-2);// 网络异常
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Main-thread dispatcher for worker replies: 0 shows loading, 1 applies a profile, 1111
	 * applies the album and ends loading, 11 and 111 flip follow and thumb state, -1 reports a
	 * server error and -2 a network failure.
	 */
	private Handler dataHandle = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the screen was left is dropped.
			if (isFinishing())
				return;
			ResultBean resultBean = null;
			switch (msg.what) {
			case 0:
				loadingDialog.show();
				break;
			case 1:// 获取用户数据
				data = (DataBean) msg.obj;
				setData(data);
				// The album fetch is chained after the profile, so the loading dialog stays up
				// until the album arrives or an error case dismisses it.
				new getAlbumPreviewThread(data.uid).start();// 获取相册信息
				break;
			case 1111:
				ArrayList<AlbumBean> albumBean = (ArrayList<AlbumBean>) msg.obj;

				setAlbum(albumBean);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 11:// 切换关注状态
				// Flips according to the local followstatus and keeps the profile's count in step;
				// for example a followcnt of "10" becomes "11" on follow and "9" on unfollow.
				if (followstatus == 0) {
					followstatus = 1;
					imgLove.setImageResource(R.drawable.love_b_h);
					data.followstatus = "1";
					int followcnt = Integer.parseInt(data.followcnt);
					data.followcnt = (followcnt + 1) + "";
				} else {
					followstatus = 0;
					imgLove.setImageResource(R.drawable.love_b);
					data.followstatus = "0";
					int followcnt = Integer.parseInt(data.followcnt);
					data.followcnt = (followcnt - 1) + "";
				}
				break;
			case 111:// 切换点赞状态
				if (thumbstatus == 0) {
					thumbstatus = 1;
					data.thumbstatus = "1";
					int thumbcnt = Integer.parseInt(data.thumbcnt);
					data.followcnt = (thumbcnt + 1) + "";
				} else {

					thumbstatus = 0;
					data.thumbstatus = "0";
					int thumbcnt = Integer.parseInt(data.thumbcnt);
					data.thumbcnt = (thumbcnt - 1) + "";
				}
				break;
			case -1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				resultBean = (ResultBean) msg.obj;
				// The server's session error code opens the re-login prompt, whose OK button goes
				// to onClick's tv_ok case. Other errors toast the server's message.
				if (resultBean.error_code != null && resultBean != null
						&& resultBean.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(MemberMainActivity.this);
				} else {
					MyApp.getmInstance().ShowToast(resultBean.message);
				}

				break;
			case -2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			}
		}
	};

	/**
	 * Fetches the album preview for the given user and posts 1111 with the parsed list, -1 with
	 * the error reply, or -2 when there is no reply.
	 */
	private class getAlbumPreviewThread extends Thread {

		String userid;

		public getAlbumPreviewThread(String uid) {
			this.userid = uid;
		}

		@Override
		public void run() {

			ResultBean resultBean = InterFace.getAlbumPreview(userid);

			if (resultBean != null && !resultBean.equals("")) {
				if (resultBean.status == 1) {
					ArrayList<AlbumBean> albumBean = ParasJson
							.ParaAlbumList(resultBean);
					Message msg = new Message();
					msg.what = 1111;
					msg.obj = albumBean;
					dataHandle.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = resultBean;
					dataHandle.sendMessage(msg);
				}
			} else {

				dataHandle.sendEmptyMessage(-2);// 网络异常
			}
		}

	}

	/**
	 * type is followstatus at the time of the tap: 0 sends a follow request, and any other value
	 * sends an unfollow request. Success posts 11 so the main thread flips the local state.
	 */
	private class setFollowThread extends Thread {
		int type;

		public setFollowThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {

			isloving = true;
			ResultBean resultBean;

			if (type == 0) {
				resultBean = InterFace.followCreate(uid);

			} else {
				resultBean = InterFace.followDestroy(uid);
			}

			if (resultBean != null) {
				if (resultBean.status == 1) {
					dataHandle.sendEmptyMessage(11);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = resultBean;
					dataHandle.sendMessage(msg);
				}

			} else {
				dataHandle.sendEmptyMessage(-2);// 网络异常
			}
			isloving = false;
		}

	}

	/**
	 * Adds the current uid to the blacklist. Success posts 111 to mHandler, which closes the
	 * screen, and failures go through dataHandle.
	 */
	private class SetPullBlackThread extends Thread {

		@Override
		public void run() {
			ResultBean resultBean = InterFace.addBlackList(uid);
			if (resultBean != null) {
				if (resultBean.status == 1) {
					mHandler.sendEmptyMessage(111);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = resultBean;
					dataHandle.sendMessage(msg);
				}
			} else {
				dataHandle.sendEmptyMessage(-2);// 网络异常
			}
		}

	}

	private class SayHelloThread extends Thread {

		String t_uid;

		public SayHelloThread(String uid) {
			this.t_uid = uid;
		}

		public void run() {
			// The title is comma-joined: "4", the user's own uid, "0" and the user's own name; the
			// body is empty and the message type is 4. A null reply posts nothing.
			String title = "4," + MyApp.getmInstance().getUid() + ",0,"
					+ MyApp.getmInstance().getUname();
			ResultBean resultBean = InterFace.sendMessage(title, "", t_uid, 4);
			if (resultBean != null) {
				// The success toast appears for a status-1 reply; any other shows the server's
				// message.
				if (resultBean.status == 1) {
					mHandler.sendEmptyMessage(11);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = resultBean;
					dataHandle.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Asks for the next nearby member from the stored location with empty filters, passing the
	 * current uid. type is 1 only when menuPosition is 1. The reply is parsed as a profile and
	 * posted to mHandler.
	 */
	private class toNextThread extends Thread {

		public void run() {
			mHandler.sendEmptyMessage(0);

			int type = 2;
			if (menuPosition == 1) {
				type = 1;
			} else {
				type = 2;
			}

			double latitude = MyApp.getmInstance().getLatitude();
			double longitude = MyApp.getmInstance().getLongitude();

			ResultBean resultBean = InterFace.getNeighbors(latitude + "",
					longitude + "", "", "", "", "", "", "", 1, 1, type,
					uid);

			if (resultBean != null) {
				if (resultBean.status == 1) {
					DataBean userData = ParasJson.ParasProfile(resultBean);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = userData;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = resultBean;
					dataHandle.sendMessage(msg);
				}
			} else {
				dataHandle.sendEmptyMessage(-2);
			}
		}
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Starts the blacklist request from the confirmation dialog shown by tv_next.
			new SetPullBlackThread().start();
		}

	}

	/**
	 * Main-thread handler for navigation and toasts: 1 switches to the next member, 11 confirms
	 * the greeting, and 111 closes the screen after blacklisting.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				data = (DataBean) msg.obj;
				// uid must change before the reload so getDataThread fetches and logs the new
				// member rather than the one just shown.
				uid = data.uid;
				new getDataThread().start();
				break;
			case 11:
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.str_hello_success));
				break;
			case 111:// 已拉黑，关闭页面
				finish();
				break;
			default:
				break;
			}
		}
	};
}
