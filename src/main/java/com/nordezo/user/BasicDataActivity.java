/*
 * Collects a user's basic profile in ten tappable rows plus an avatar, then submits it to the
 * server. Each row writes its chosen value into its second text view. The value comes from an edit
 * dialog, a date dialog, the address screen, or a server-fetched option list that arrives on a
 * background thread and is shown through the handler. The avatar is uploaded as soon as it is
 * picked, and only a successful upload sets hasIcon. gotoNext checks the required rows, then
 * BasicDataThread saves the profile and, on success, opens RegisterPushActivity.
 */
package com.nordezo.user;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordezo.bean.PhotoBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.tools.Tools;
import com.nordezo.widget.DateChoicDialog;
import com.nordezo.widget.EditDialog;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MyUpLoadImgDialog;
import com.nordezo.widget.SingleDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class BasicDataActivity extends BaseActivity implements View.OnClickListener, EditDialog.onOkListern,
		SingleDialog.OnSureListener, DateChoicDialog.MyOnClickListener {

	private EditDialog editDialog;
	private LoadingDialog loadDialog;
	private DateChoicDialog dateDialog;
	private InfoDialog infoDialog;
	private ImageView imgHead;
	private RelativeLayout rl_item1, rl_item2, rl_item3, rl_item4, rl_item5, rl_item6,
			rl_item7, rl_item8, rl_item9, rl_item10;
	private TextView item1_tv1, item2_tv1,item3_tv1,item4_tv1,item5_tv1,
					item6_tv1,item7_tv1,item8_tv1,item9_tv1,item10_tv1;
	private TextView item1_tv2, item2_tv2,item3_tv2,item4_tv2,item5_tv2,
			item6_tv2,item7_tv2,item8_tv2,item9_tv2,item10_tv2;
	private Button  btn_sure;
	/**
	 * Row id of the last tapped selection row; it is handed to singleDialog.setData with the
	 * options so onSureClick receives it back as the row id.
	 */
	private int CheckId;
	private SingleDialog singleDialog;
	/**
	 * Set only from the address screen's result and sent to saveProfile alongside the city text;
	 * it stays "" until an address is returned.
	 */
	private String area_id = "";
	/**
	 * Option list from the last message 111; onSureClick indexes it with the chosen position, so
	 * it must be the list the dialog is currently showing.
	 */
	private String[] arr;
	/**
	 * Becomes true only when the upload handler message 1 arrives; gotoNext refuses to submit
	 * while it is false, even if an avatar was prefilled from the intent.
	 */
	private boolean hasIcon = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String UName="",Avatar = "";
	/**
	 * Target file of a camera capture, set by cameraListener before the camera starts; a gallery
	 * pick overwrites it, and a non-OK camera result clears it.
	 */
	private String CarmerFilePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_basic_data);
		// Must run before initView, which reads UName and Avatar to prefill the form.
		getIntentInfo();
		initView();
		initListenre();
		
	}

	private void getIntentInfo() {
		UName = getIntent().getStringExtra("UNAME");
		Avatar = getIntent().getStringExtra("AVATAR");
	}

	private void initView() {
		setTitleRid(R.string.title_user_baseinfo);
		setBackListener(this);
		loadDialog = new LoadingDialog(this);
		singleDialog = new SingleDialog(this,this);
		infoDialog = new InfoDialog(this);
		imgHead = (ImageView) findViewById(R.id.img_head);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		rl_item1 = (RelativeLayout) findViewById(R.id.rl1);
		rl_item2 = (RelativeLayout) findViewById(R.id.rl2);
		rl_item3 = (RelativeLayout) findViewById(R.id.rl3);
		rl_item4 = (RelativeLayout) findViewById(R.id.rl4);
		rl_item5 = (RelativeLayout) findViewById(R.id.rl5);
		rl_item6 = (RelativeLayout) findViewById(R.id.rl6);
		rl_item7 = (RelativeLayout) findViewById(R.id.rl7);
		rl_item8 = (RelativeLayout) findViewById(R.id.rl8);
		rl_item9 = (RelativeLayout) findViewById(R.id.rl9);
		rl_item10 = (RelativeLayout) findViewById(R.id.rl10);
		item1_tv1 = (TextView) findViewById(R.id.item1_tv1);
		item1_tv2 = (TextView) findViewById(R.id.item1_tv2);
		item2_tv1 = (TextView) findViewById(R.id.item2_tv1);
		item2_tv2 = (TextView) findViewById(R.id.item2_tv2);
		item3_tv1 = (TextView) findViewById(R.id.item3_tv1);
		item3_tv2 = (TextView) findViewById(R.id.item3_tv2);
		item4_tv1 = (TextView) findViewById(R.id.item4_tv1);
		item4_tv2 = (TextView) findViewById(R.id.item4_tv2);
		item5_tv1 = (TextView) findViewById(R.id.item5_tv1);
		item5_tv2 = (TextView) findViewById(R.id.item5_tv2);
		item6_tv1 = (TextView) findViewById(R.id.item6_tv1);
		item6_tv2 = (TextView) findViewById(R.id.item6_tv2);
		item7_tv1 = (TextView) findViewById(R.id.item7_tv1);
		item7_tv2 = (TextView) findViewById(R.id.item7_tv2);
		item8_tv1 = (TextView) findViewById(R.id.item8_tv1);
		item8_tv2 = (TextView) findViewById(R.id.item8_tv2);
		item9_tv1 = (TextView) findViewById(R.id.item9_tv1);
		item9_tv2 = (TextView) findViewById(R.id.item9_tv2);
		item10_tv1 = (TextView) findViewById(R.id.item10_tv1);
		item10_tv2 = (TextView) findViewById(R.id.item10_tv2);
		editDialog = new EditDialog(this, this);
		dateDialog = new DateChoicDialog(this, this);
		// Reinitialises the shared loader singleton with a disk cache in a relative directory
		// named "test".
		imageLoader = initImageLoader(this, imageLoader, "test");
		// All three placeholder states use the upload picture, and loaded avatars get rounded
		// corners of radius 80.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.upload_pic)
				.showImageForEmptyUri(R.drawable.upload_pic)
				.showImageOnFail(R.drawable.upload_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(80)).build();
		// The avatar and name are prefilled only when a name extra was passed.
		if(UName!=null&&!UName.equals("")){
			imageLoader.displayImage(Avatar, imgHead, options);
			item1_tv2.setText(UName);
		}
		
	}

	private void initListenre() {
		btn_sure.setOnClickListener(this);
		rl_item1.setOnClickListener(this);
		rl_item2.setOnClickListener(this);
		rl_item3.setOnClickListener(this);
		rl_item4.setOnClickListener(this);
		rl_item5.setOnClickListener(this);
		rl_item6.setOnClickListener(this);
		rl_item7.setOnClickListener(this);
		rl_item8.setOnClickListener(this);
		rl_item9.setOnClickListener(this);
		rl_item10.setOnClickListener(this);
		imgHead.setOnClickListener(this);
	}

	/**
	 * The incoming imageLoader argument is ignored and replaced by the singleton. An already
	 * initialised singleton is destroyed first, so each call resets the configuration used by
	 * every other loader user in the app.
	 */
	public ImageLoader initImageLoader(Context context,
			ImageLoader imageLoader, String dirName) {
		imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(initImageLoaderConfig(context, dirName));
		return imageLoader;
	}

	/**
	 * Uses three low-priority threads, one cached size per image, MD5-named files in an unlimited
	 * disk cache under dirName, and LIFO order so the newest request loads first.
	 */
	private ImageLoaderConfiguration initImageLoaderConfig(Context context,
			String dirName) {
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

	/**
	 * One eighth of the app's memory class, in bytes, with integer division on megabytes. For
	 * example, 64 gives 8 * 1024 * 1024 = 8388608 and 60 gives 7 MB. Below Eclair it is a fixed 2
	 * MB.
	 */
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

	/**
	 * Callback from the edit dialog; id is the row id passed to setTextInfos, and ids not listed
	 * here are ignored.
	 */
	@Override
	public void onOk(int id, String infos) {
		editDialog.dismiss();
		switch (id) {
		case R.id.rl1:
			item1_tv2.setText(infos);
			break;
		case R.id.rl2:
			item2_tv2.setText(infos);
			break;
		case R.id.rl4:
			item4_tv2.setText(infos);
			break;
		case R.id.rl6:
			item6_tv2.setText(infos);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head:
			// A new dialog is built on each tap; its camera listener records the capture path
			// before onActivityResult needs it.
			MyUpLoadImgDialog upLoadImgDialog  = new MyUpLoadImgDialog(this, R.style.myDialog, cameraListener);
			upLoadImgDialog.show();
			upLoadImgDialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.rl1:
			CheckId = R.id.rl1;
			if (!editDialog.isShowing()) {
				editDialog.show();
			}
			// Label and current value are passed with all spaces removed, and the row id comes
			// back as onOk's id.
			String title = item1_tv1.getText().toString().replaceAll(" ","");
			String infos = item1_tv2.getText().toString().replaceAll(" ","");
			editDialog.setTextInfos(title, infos, R.id.rl1);
			break;
		case R.id.rl2:
			CheckId = R.id.rl2;
			if (!editDialog.isShowing()) {
				editDialog.show();
			}
			String title2 = item2_tv1.getText().toString().replaceAll(" ","");
			String name = item2_tv2.getText().toString().replaceAll(" ","");
			editDialog.setTextInfos(title2, name, R.id.rl2);
			break;
		case R.id.rl3:
			CheckId = R.id.rl3;
			// The option list is fetched from the server on every tap; it reaches the
			// single-choice dialog through handler message 111.
			new getKeySelectThread("sex").start();
			break;
		case R.id.rl4:
			CheckId = R.id.rl4;
			// The picked date arrives in OnClickOklistener.
			if (dateDialog != null) {
				if (!dateDialog.isShowing()) {
					dateDialog.show();
				}
			}
			break;
		case R.id.rl5:
			CheckId = R.id.rl5;
			new getKeySelectThread("height").start();
			break;
		case R.id.rl6:
			CheckId = R.id.rl6;
			// The chosen address comes back in onActivityResult under Config.ADDRESSACTIVITY.
			Intent intent2 = new Intent(this,AddressActivity.class);
			startActivityForResult(intent2, Config.ADDRESSACTIVITY);
			break;
		case R.id.rl7:
			CheckId = R.id.rl7;
			new getKeySelectThread("medium").start();
			break;
		case R.id.rl8:
			CheckId = R.id.rl8;
			new getKeySelectThread("education").start();
			break;
		case R.id.rl9: 
			CheckId = R.id.rl9;
			new getKeySelectThread("career").start();
			break;
		case R.id.rl10:
			CheckId = R.id.rl10;
			new getKeySelectThread("income").start();
			break;
		case R.id.btn_sure:
			gotoNext();
			break;
		// The title bar back button, wired by setBackListener(this), lands here and opens the
		// login screen.
		case R.id.btn_back:
			Intent intent = new Intent(this, LoginActivity.class); 
			startActivity(intent);
			break;
		}
	}


	/**
	 * Checks the required fields in a fixed order and toasts only the first one missing. Spaces
	 * are removed before comparing, so a value of only spaces counts as empty. Real name, height,
	 * education, career and income are optional.
	 */
	private void gotoNext(){
		String UName = item1_tv2.getText().toString().replaceAll(" ","");
		String Sex = item3_tv2.getText().toString().replaceAll(" ","");
		String Birthday = item4_tv2.getText().toString().replaceAll(" ","");
		String City = item6_tv2.getText().toString().replaceAll(" ","");
		String Medium = item7_tv2.getText().toString().replaceAll(" ","");
		if(!hasIcon){
			MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_icon));
		}else if(UName.equals("")){
			MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_uname));
		}else if(Sex.equals("")){
			MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_sex));
		}else if(Birthday.equals("")){
			MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_birthday));
		}else if(City.equals("")){
			MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_city));
		}else if(Medium.equals("")){
			MyApp.getmInstance().ShowToast(getResources().getString(R.string.str_Medium));
		}else{
			new BasicDataThread().start();;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Null data means the pick was cancelled; otherwise the URI is resolved to a file path and
		// uploaded.
		case Config.FROMGALLERYREQUEST:
			if (data == null) {
				break;
			}
			Uri uri = data.getData();
			CarmerFilePath = Tools.getFilePathFromUri(uri, this);
			setPicToView(CarmerFilePath);
			break;
		// The camera wrote to the path recorded by cameraListener; clearing it on a non-OK result
		// prevents uploading a missing or stale file.
		case Config.FROMCAMERAREQUEST:
			Log.i("Shaitu_img", "Carmera" + CarmerFilePath);
			if (resultCode != RESULT_OK) {
				CarmerFilePath = "";
			}
			if (!CarmerFilePath.equals("")) {
				setPicToView(CarmerFilePath);
			}
			break;
		case Config.ADDRESSACTIVITY: // 地址返回
			if (data == null) {
				break;
			}
			String info = data.getStringExtra("info");
			// area_id is stored even when the text is not updated, because the display requires
			// both values to be non-empty.
			area_id = data.getStringExtra("area_id");
			if(!info.equals("")&&!area_id.equals("")){
				item6_tv2.setText(info);
			}
			break;
		}

	}

	/**
	 * Receives the file path the upload dialog will hand to the camera, so the camera result case
	 * can upload it.
	 */
	private MyUpLoadImgDialog.onCameraListern cameraListener = new MyUpLoadImgDialog.onCameraListern() {
		
		@Override
		public void onCameraStart(String filePath) {
			CarmerFilePath = filePath;
		}
	};

	/**
	 * Null paths are skipped. Message 0 shows the loader, then a background thread uploads and
	 * parses the result. Status 1 posts message 1 with the PhotoBean, any other status posts -1,
	 * and a missing result (including after an I/O exception) posts -2.
	 */
	private void setPicToView(final String filePath) {

		if (filePath != null) {
			Log.i("titou_img", "imgURL=" + filePath);
			myHandler.sendEmptyMessage(0);
			new Thread() {
				public void run() {
					String result = null;
					ResultBean resultBean = null;
					try {
						result = InterFace.uploadPic(filePath);
						resultBean = ParasJson.getResultPic(result);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(resultBean!=null){
						int status = resultBean.status;
						if(status==1){
							PhotoBean urls = ParasJson.ParasPhotoUrl(resultBean);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = urls;
							myHandler.sendMessage(msg);
						}else{
							myHandler.sendEmptyMessage(-1);
						}
					}else{
						myHandler.sendEmptyMessage(-2);
					}
				}
			}.start();
		}
	}

	/**
	 * Reads the MediaStore DATA column of the first row for the URI; it returns null when the
	 * query yields no cursor.
	 */
	public String uirtoString(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String picPath = cursor.getString(column_index);
			return picPath;
		}

		return null;
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled on the UI thread. The codes are: 0 loading, 1 upload done, -1 status
	 * failure, -2 no result, -11 server message, 11 saved, 111 option list.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				infoDialog.showText(getResources().getString(R.string.thread_faile));
				infoDialog.setOkClickListenr(null);
				break;
			case -1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				infoDialog.showText(getResources().getString(R.string.no_faile));
				infoDialog.setOkClickListenr(null);
				break;
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case -11:
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
				String info = (String) msg.obj;
				infoDialog.showText(info);
				infoDialog.setOkClickListenr(null);
				break;
			case 1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// Only the big URL is displayed, and hasIcon is set even if that URL is empty.
				PhotoBean urls = (PhotoBean) msg.obj;
				if(urls != null){
					String imgUrl = urls.getBig();
					if(!TextUtils.isEmpty(imgUrl)){
						imageLoader.displayImage(imgUrl, imgHead, options);
					}
				}
				hasIcon = true;
				break;
			case 11:
				Intent intent = new Intent(BasicDataActivity.this,RegisterPushActivity.class); 
				startActivity(intent);
				break;
			case 111: // 选项列表
				if (!singleDialog.isShowing()) {
					singleDialog.show();
				}
				// Stored before setData so that onSureClick indexes the same array the dialog
				// shows.
				arr = (String[]) msg.obj;
				singleDialog.setData(arr, CheckId);
				break;
			}
		}

	};

	/**
	 * Back presses open the login screen. Returning true consumes every key event, so none reaches
	 * the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, LoginActivity.class); 
			startActivity(intent);
		}
		return true;
	}

	/**
	 * Sends all ten row values with spaces removed, plus area_id. Status 1 posts 11, another
	 * status posts -11 with the server's message, and a null result posts -2. Exceptions are only
	 * printed, so no dialog appears for them.
	 */
	private class BasicDataThread extends Thread {

		@Override
		public void run() {
			String UName = item1_tv2.getText().toString().replaceAll(" ","");
			String RealName = item2_tv2.getText().toString().replaceAll(" ","");
			String Sex = item3_tv2.getText().toString().replaceAll(" ","");
			String Birthday = item4_tv2.getText().toString().replaceAll(" ","");
			String Height = item5_tv2.getText().toString().replaceAll(" ","");
			String City = item6_tv2.getText().toString().replaceAll(" ","");
			String Medium = item7_tv2.getText().toString().replaceAll(" ","");
			String Edu = item8_tv2.getText().toString().replaceAll(" ","");
			String job = item9_tv2.getText().toString().replaceAll(" ","");
			String inCome = item10_tv2.getText().toString().replaceAll(" ","");
			ResultBean result = null;
			try {
				result = InterFace.saveProfile(UName, RealName, Sex, Birthday, Height,
						City, area_id, Medium, Edu, job, inCome);
				if(result!=null){
					if(result.status==1){
						myHandler.sendEmptyMessage(11);
					}
					else{
						Message msg = new Message();
						msg.what = -11;
						msg.obj = result.message;
						myHandler.sendMessage(msg);
					}
				}else{
					myHandler.sendEmptyMessage(-2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Fetches the option list named by key, such as "sex" or "income".
	 */
	private class getKeySelectThread extends Thread {

		String key;
		
		public getKeySelectThread(String key){
			this.key=key;
		}
		
		@Override
		public void run() {
			ResultBean result = InterFace.getKeySelect(key);
			if(result!=null){
				if (result.status == 1) {
					// 请求成功
					String[] arr = result.data.substring(1,
							result.data.length() - 1).replaceAll("\"", "")
							.replaceAll("\\\\", "")
							.split(",");
					Message msg = new Message();
					msg.what = 111;
					msg.obj = arr;
					myHandler.sendMessage(msg);
				} else {
					// 无数据
					Message msg = new Message();
					// The handler's -1 case shows a fixed failure text and ignores this object.
					msg.what = -1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}else{
				// 异常
				myHandler.sendEmptyMessage(-2);
			}
		}
	}

	/**
	 * checkId is the chosen position in arr, and id is the row id given to setData; other ids are
	 * ignored.
	 */
	@Override
	public void onSureClick(int checkId, int id) {
		singleDialog.dismiss();
		switch (id) {
		case R.id.rl3:
			item3_tv2.setText(arr[checkId]);
			break;
		case R.id.rl5:
			item5_tv2.setText(arr[checkId]);
			break;
		case R.id.rl7:
			item7_tv2.setText(arr[checkId]);
			break;
		case R.id.rl8:
			item8_tv2.setText(arr[checkId]);
			break;
		case R.id.rl9:
			item9_tv2.setText(arr[checkId]);
			break;
		case R.id.rl10:
			item10_tv2.setText(arr[checkId]);
			break;

		default:
			break;
		}
	}

	@Override
	public void OnClickOklistener(int year, int month, int day) {
		// No zero padding is added, so 1990, 5, 3 becomes "1990-5-3"; the month is used as the
		// dialog supplies it.
		item4_tv2.setText(year+"-"+month+"-"+day);
		if(dateDialog.isShowing()){
			dateDialog.dismiss();
		}
	}
}
