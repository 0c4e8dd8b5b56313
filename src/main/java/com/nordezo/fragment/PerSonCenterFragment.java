/*
 * Shows the signed-in user's profile and lets the user edit the signature, upload and play a voice
 * profile, open related screens and sign out. onCreateView inflates the layout, binds widgets,
 * sets up image loading and click listeners, then starts a worker thread for the profile. Worker
 * threads call InterFace and post results to Handler fields, which run on the looper of the thread
 * that constructed the fragment and update views, dialogs and toasts. soundPath is shared: setData
 * and SendVoiceThread write it, and playSound reads it. One MediaPlayer is reused for all
 * playback.
 */
package com.nordezo.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.bean.DataBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.user.AccountActivity;
import com.nordezo.user.LoginActivity;
import com.nordezo.user.MyDataActivity;
import com.nordezo.user.MyPhotoActivity;
import com.nordezo.user.PersonBgActivity;
import com.nordezo.user.SignatureActivity;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.SoundDialog;
import com.nordezo.zhongxing.DynamicActivity;
import com.nordezo.zhongxing.R;
import com.nordezo.zhongxing.SystemMsgActivity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心的界面
 */
public class PerSonCenterFragment extends Fragment implements View.OnClickListener,SoundDialog.onOkListern{

	/** 菜单位置 */
	public static final String MENU_POSITION = "menu_position";
	/**
	 * Inflated root; every findViewById in initView and initListener goes through it, so both must
	 * run after inflation.
	 */
	private View view;
	private TextView tvGift,tvLaud;//礼物个数、点赞个数
	private TextView tvPhotos,tvMoney;//照片个数，金钱
	private TextView tvName,tvSex,tvAge,tvAddr;//名字，性别，年龄，地址
	private TextView tvSignature,tvBadge;//签名、新动态数
	private ImageView imgHead,imgbg,imgPlay;//头像、背景、语音播放
	/**
	 * options is for the avatar and draws corners rounded by 10; options1 is for the background
	 * and uses radius 0, so its corners stay square.
	 */
	private DisplayImageOptions options,options1;
	private ImageLoader imageLoader;
	private Button btnExit;
	private InfoDialog infoDialog;
	private SoundDialog soundDiolag;
	private LoadingDialog loadDialog;
	/**
	 * Last profile received by dataHandle; null until the first successful fetch.
	 */
	DataBean data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_person_center, null);
		// initView must come first because initListener registers listeners on tvGift, imgHead and
		// the other fields that initView assigns.
		initView();
		initListener();
		// The profile arrives later on dataHandle, so until then the views show the layout's own
		// text and images.
		new getDataThread().start();
		return view;
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		infoDialog = new InfoDialog(getActivity());
		// Passing this as the listener sends a finished recording to onOk, which uploads it.
		soundDiolag = new SoundDialog(getActivity(), this);
		loadDialog = new LoadingDialog(getActivity());
		
		imgPlay = (ImageView) view.findViewById(R.id.img_play);
		imgbg = (ImageView) view.findViewById(R.id.image_bg); 
		tvGift = (TextView) view.findViewById(R.id.btn_giving);
		tvLaud = (TextView) view.findViewById(R.id.btn_laud);
		tvPhotos = (TextView) view.findViewById(R.id.item3_tv2);
		tvMoney = (TextView) view.findViewById(R.id.item4_tv2);
		btnExit = (Button) view.findViewById(R.id.btn_exit);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvSex = (TextView) view.findViewById(R.id.tv_sex);
		tvAge = (TextView) view.findViewById(R.id.tv_age);	
		tvAddr = (TextView) view.findViewById(R.id.tv_addr);
		tvSignature = (TextView) view.findViewById(R.id.item1_tv2);
		imgHead = (ImageView) view.findViewById(R.id.img_head);
		tvBadge =  (TextView) view.findViewById(R.id.tv_badge);
		// Resets the shared ImageLoader singleton each time the view is created, with a disc cache
		// in the relative directory named here.
		imageLoader = initImageLoader(getActivity(), imageLoader, "test");
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.noavatar) 
		// 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.noavatar) 
		// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.noavatar)
		// 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) 
		// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) 
		// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) 
		// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(10))
		// 设置图片圆角角度
		.build();

		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.upload_backdrop1) 
		// 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.upload_backdrop1) 
		// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.upload_backdrop1) 
		// 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) 
		// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)
		// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) 
		// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(0)).
		// 设置图片圆角角度
		build();
	}
	/**
	 * Copies a profile into the views and loads the background and avatar images. Name falls back
	 * to login when uname is null.
	 */
	private void setData(DataBean data){
		tvGift.setText(data.giftcnt);
		tvLaud.setText(data.thumbcnt);
		String uname;
		if(data.uname == null){
			uname = data.login;
		}else{
			uname  =data.uname;
		}
		tvName.setText(uname);
		tvSex.setText(data.sex);
		tvAge.setText(data.old);
		tvAddr.setText(data.location);
		String dynamic_new = data.dynamic_new;
		// The badge is hidden for an empty count, "0" or the literal text "null", and otherwise
		// shows the count.
		if (dynamic_new.equals("") || dynamic_new.equals("0") || dynamic_new.equals("null")) {
			tvBadge.setVisibility(View.GONE);
		}else {
			tvBadge.setVisibility(View.VISIBLE);
			tvBadge.setText(dynamic_new);
		}
		String intro = data.intro;
		tvSignature.setText(intro);
		imageLoader.displayImage(data.personal_bg1, imgbg, options1);
		imageLoader.displayImage(data.avatar_big, imgHead, options);
		String photos = data.photos;
		String money = data.money;
		// An empty or "0" photo count leaves the text view as it was, not set to zero.
		if (!photos.equals("") && !photos.equals("0")) {
			tvPhotos.setText(photos);
		}
		tvMoney.setText(money);
		
		// With no voice profile the play button is hidden and soundPath keeps its earlier value.
		if( data.voice_profile == null || data.voice_profile.equals("")){
			imgPlay.setVisibility(View.GONE);
		}else{
			soundPath = data.voice_profile;
			imgPlay.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Each registered view routes to onClick, which dispatches on the view id.
	 */
	private void initListener(){
		view.findViewById(R.id.rl1).setOnClickListener(this);
		view.findViewById(R.id.rl2).setOnClickListener(this);
		view.findViewById(R.id.rl3).setOnClickListener(this);
		view.findViewById(R.id.rl4).setOnClickListener(this);
		view.findViewById(R.id.rl5).setOnClickListener(this);
		view.findViewById(R.id.rl6).setOnClickListener(this);
		view.findViewById(R.id.rl7).setOnClickListener(this);
		view.findViewById(R.id.rl8).setOnClickListener(this);
		view.findViewById(R.id.rl9).setOnClickListener(this);
		tvGift.setOnClickListener(this);
		tvLaud.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		imgbg.setOnClickListener(this);
		imgPlay.setOnClickListener(this);
	}
    
	 /**
     * 获取图片加载器实例
     * 
     * @param context
     * @return
     */
    public  ImageLoader initImageLoader(Context context, ImageLoader imageLoader,
            String dirName) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        imageLoader = ImageLoader.getInstance();
        // An already initialised singleton is destroyed first so that init installs this
        // configuration; any other code using ImageLoader.getInstance() sees the same reset.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }

        imageLoader.init(initImageLoaderConfig(context, dirName));
        return imageLoader;
    }
	 /**
     * 初始化图片加载配置
     * 
     * @param context
     * @param dirName
     * @return
     */
    private ImageLoaderConfiguration initImageLoaderConfig(Context context,
            String dirName) {
        // Loader threads run at priority NORM_PRIORITY - 2 (that is 3), three at a time, newest
        // request first. Only one size of each image is kept in memory, and disc files are named
        // by MD5 in an unlimited cache under dirName.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .threadPoolSize(3)
        // lru缓存的大小
        .memoryCacheSize(getMemoryCacheSize(context))
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        // 自定义缓存路径
        .discCache(new UnlimitedDiscCache(new File(dirName)))
        // 先进后出，先加载显示最后一个图像
        .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        return config;
    }

    /**
     * 获取lruCache的大小
     * 
     * @param context
     * @return
     */
    private int getMemoryCacheSize(Context context) {
        int memoryCacheSize;
        // Uses an eighth of the app's memory class, converted from MB to bytes. For example, 64
        // becomes 8, then 8 * 1048576 = 8388608. Integer division runs before the multiply, so 20
        // gives 2 MB, not 2.5. Before ECLAIR a fixed 2 MB is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE))
                    .getMemoryClass();
            memClass /= 8;
            memClass *= 1024 * 1024;
            memoryCacheSize = memClass;
        } else {
            memoryCacheSize = 2 * 1024 * 1024;
        }
        return memoryCacheSize;
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any OK result is read as a new signature from the "info"
		// extra. It is shown at once and then saved as the "intro" field by setUNameThread.
		if(resultCode == getActivity().RESULT_OK){
			String infos = data.getStringExtra("info");
			tvSignature.setText(infos);
			new setUNameThread(infos).start();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// tv_ok is the OK button of infoDialog; handler makes this fragment its listener when
			// the server asks for a new login.
			case R.id.tv_ok:
				Intent Login = new Intent(getActivity(), LoginActivity.class);
				startActivity(Login);
				infoDialog.dismiss();
				break;
			case R.id.rl1:
				String signature = tvSignature.getText().toString();
				Intent intent1 = new Intent(getActivity(), SignatureActivity.class);
				intent1.putExtra("Signature", signature);
				// Request code 3 leads to onActivityResult, which handles any OK result the same
				// way.
				startActivityForResult(intent1, 3);
				break;
			case R.id.rl2:
				Intent intent2 = new Intent(getActivity(), MyDataActivity.class);
				startActivity(intent2);
				break;
			case R.id.rl3:
				Intent intent3 = new Intent(getActivity(), MyPhotoActivity.class);
				intent3.putExtra("OpenPhotoList", 1);
				startActivity(intent3);
				break;
			case R.id.rl4:
				Intent intent4 = new Intent(getActivity(), AccountActivity.class);
				startActivity(intent4);
				// Opening AccountActivity hides the badge locally; setData shows it again when a
				// later profile carries a count.
				tvBadge.setVisibility(View.GONE);						//点击之后便隐藏
				break;
			case R.id.rl5:
				Intent intent5 = new Intent(getActivity(), SystemMsgActivity.class);
				// Launches SystemMsgActivity in a new task and keeps it out of the recents list.
				intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent5);
				break;
			case R.id.rl7:
				// The dialog records a voice clip; confirming it calls onOk.
				soundDiolag.show();
				break;
			case R.id.rl8:
				Intent intent8 = new Intent(getActivity(), DynamicActivity.class);
				// Type 1 and Type 2 open the same DynamicActivity for the current uid and differ
				// only in this extra.
				intent8.putExtra("Type", 1);
				intent8.putExtra("userid", MyApp.getmInstance().getUid());
				startActivity(intent8);
				break;
			case R.id.rl9:
				Intent intent9 = new Intent(getActivity(), DynamicActivity.class);
				intent9.putExtra("Type", 2);
				intent9.putExtra("userid", MyApp.getmInstance().getUid());
				startActivity(intent9);
				break;
			case R.id.img_play:
				// Toggles playback. The icon is voice_2_stop while playing and goes back to
				// voice_2 on a manual stop or through the completion listener set in playMusic.
				if(mMediaPlayer.isPlaying()){
					imgPlay.setImageResource(R.drawable.voice_2);
					mMediaPlayer.stop();
				}else{
					imgPlay.setImageResource(R.drawable.voice_2_stop);
					playSound();
				}
				break;
			case R.id.btn_exit:
				new ExitThread().start();
				break;
			case R.id.image_bg:
				Intent intent10 = new Intent(getActivity(), PersonBgActivity.class);
				startActivity(intent10);
				break;
			default:
				break;
		}
	}
	
	private void playSound(){
		// The local copy is named by the last path segment of soundPath. For ".../v/abc.amr" the
		// file checked is soundFile + "/abc.amr". If it is absent, the file is downloaded from
		// soundPath and played once the download finishes.
		String[] path = soundPath.split("/");
		String filePath = MyApp.getmInstance().soundFile+"/"+path[path.length-1];
		File file = new File(filePath);
		if(file.exists()){
			playMusic(filePath);
		}else{
			new DownLoadThread(soundPath).start();
		}
	}
	
	
	/**
	 * Signs out on the server; only status 1 posts to eHandler, and any other result gives no
	 * feedback.
	 */
	private class ExitThread extends Thread {

		@Override
		public void run() {
            ResultBean result = InterFace.CheckOut();
			if (result != null) {
				if (result.status == 1) {
					eHandler.sendEmptyMessage(1);
				}
			}
		}
	}
	/**
	 * After sign-out, opens the login screen and clears the stored data for the current user id
	 * through MyApp.clean.
	 */
	private Handler eHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				MyApp.getmInstance().clean(MyApp.getmInstance().getUserid());
			}
		};
	};
	
	
	/**
	 * Posts 0 first so the loading dialog opens on the handler's thread before the request.
	 * Success goes to dataHandle; a failed status (-1) or no reply (-2) goes to handler, which
	 * closes the dialog.
	 */
	private class getDataThread extends Thread {

		@Override
		public void run() {
			dataHandle.sendEmptyMessage(0);
			String userid = MyApp.getmInstance().getUid();
			try {
				ResultBean result = InterFace.getProFile(userid);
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
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(-2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Case 1 closes the dialog, keeps the profile in data, fills the views and records the avatar
	 * URL in MyApp.
	 */
	private Handler dataHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				loadDialog.show();
				break;
			case 1:
				loadDialog.dismiss();
				data = (DataBean) msg.obj;
				setData(data);
				MyApp.getmInstance().setIcon_url(data.avatar_big);
				break;
			}
		};
	};
	
	




	/**
	 * Saves the given text as the "intro" field. On success handler gets 1, which does nothing.
	 */
	private class setUNameThread extends Thread{
		String intro;
		public setUNameThread(String intro) {
			super();
			this.intro = intro;
		}

		public void run() {
			ResultBean result = InterFace.setFieldUser("intro",intro);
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
		};
	}



	/**
	 * Saves the file in MyApp under the URL's last segment. dhandler then plays soundFile + "/" +
	 * that name, the same path playSound checks, so later taps play the local copy.
	 */
	private class DownLoadThread extends Thread{
		String url;
		public DownLoadThread(String url) {
			this.url = url;
		}
		@Override
		public void run() {
			String[] path = url.split("/");
			// One try: a failed download is reported through handler (-2) and the next tap on
			// the play button tries again.
			Boolean isOk = MyApp.getmInstance().download(url, path[path.length-1]);
			if (!isOk) {
				handler.sendEmptyMessage(-2);
				return;
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = path[path.length-1];
			dhandler.sendMessage(msg);
		}
	}

	
	/**
	 * Shared result codes: 1 success, 10 and 11 open and close the loading dialog for a voice
	 * upload, -1 a server error carrying its ResultBean, and -2 no reply or a failed download.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A fragment left before the answer came has no activity left to show it in.
			if (getActivity() == null)
				return;

			switch (msg.what) {
				case 1: break;
				case 10:if(!loadDialog.isShowing()){ loadDialog.show();} break;
				// After an upload a voice profile exists, so the play button is shown.
				case 11:if(loadDialog.isShowing() ){loadDialog.dismiss();} imgPlay.setVisibility(View.VISIBLE); break;
				
				case -1:
					if (loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					ResultBean result = (ResultBean) msg.obj;
					// A session error code opens the re-login dialog, whose OK leads to the tv_ok
					// case in onClick; any other error shows the server's message.
					if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) {
						infoDialog.showText(getActivity().getResources().getString(R.string.str_login_again));
						infoDialog.setOkClickListenr(PerSonCenterFragment.this);
					} else {
						MyApp.getmInstance().ShowToast(result.message);
					}
					break;
				case -2:
					if (loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					MyApp.getmInstance().ShowToast(getActivity().getResources().getString(R.string.thread_faile));
					break;
			}
		}
	};
	
	
	/**
	 * Uploads a recorded clip. On status 1, the "url" field of the reply data becomes soundPath,
	 * so the next tap on play downloads the new clip. If that JSON cannot be read, soundPath stays
	 * as it was, but 11 is still posted.
	 */
	private class SendVoiceThread extends Thread {
		String filePath;
		String voiceName;
		public SendVoiceThread(String filePath,String voiceName) {
			super();
			this.filePath = filePath;
			this.voiceName = voiceName;
		}

		public void run() {
			handler.sendEmptyMessage(10);
			String reply = InterFace.sendVoiceProfile(filePath,voiceName);
			if (reply != null) {
				ResultBean result = ParasJson.getResultfor(reply);
				if (result.status == 1) {
					try {
						JSONObject obj = new JSONObject(result.data);
						soundPath = obj.getString("url");
						Log.i("url", soundPath);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(11);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-2);
			}
		};
	}
	/**
	 * Plays a freshly downloaded clip from the same directory that playSound checks.
	 */
	private Handler dhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					playMusic(MyApp.getmInstance().soundFile+"/"+msg.obj);
					break;
			}
		};
		
	};
	/**
	 * One player serves the whole fragment; playMusic resets it before each new source.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	String soundPath = "";
	/**
	 * Stops any current clip, then resets to the idle state so setDataSource is allowed. It
	 * prepares synchronously on the calling thread and then starts. Any failure is only printed,
	 * and the icon is left as it was.
	 */
	private void playMusic(String name) {

		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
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
	 * Starts the upload of the clip confirmed in soundDiolag.
	 */
	@Override
	public void onOk(String filepath, String voiceName) {
		new SendVoiceThread(filepath, voiceName).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback when the fragment is destroyed so the clip does not keep playing.
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
		}
	}
	
}
