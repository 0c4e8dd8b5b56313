/*
 * Shows a user's photo albums in a list and lets the owner add photos from the gallery or camera.
 * Worker threads do the network calls and post integer codes to one main-thread Handler: 0 shows
 * the loading dialog, 1 delivers the parsed album list, -1 carries a refused result, -2 means no
 * result came back, and 11 means an upload succeeded and starts a fresh album fetch. Viewing
 * another user's albums hides the add button and may show an upgrade bar. Tapping an album opens
 * PhotoListActivity with that album's photos.
 */
package com.nordezo.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordezo.adapter.PhotoLvAdapter;
import com.nordezo.bean.PhotoListBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.tools.Tools;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MyUpLoadImgDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class MyPhotoActivity extends BaseActivity implements View.OnClickListener {
	private InfoDialog infoDialog;
	private String f_uid = "";
	private ListView lvPhoto;
	private ArrayList<PhotoListBean> photoList;
	private LoadingDialog loadingDialog;
	private PhotoLvAdapter pAdapter;
	private ImageButton btnAdd;
	private LinearLayout llGrade;
	private String is_rare = "";
	private Button btnUp;
	private int viewWidht;
	/**
	 * Holds the image path for the next upload; the camera dialog fills it before capture and a
	 * gallery pick fills it from the returned Uri.
	 */
	private String CarmerFilePath = "";
	private int openType;
	String imgstring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setbodyView(R.layout.activity_my_photo);
		// Must run before initView, which reads f_uid and is_rare to choose the title and which
		// controls to show.
		getIntentInfo();
		initView();
		initListener();
		// Both branches fetch; a missing or empty f_uid fetches with an empty uid.
		if (f_uid != null && !f_uid.equals("")) {
			new getUserAlbumThread(f_uid).start();
		} else {
			new getUserAlbumThread("").start();
		}

	}

	private void initView() {
		this.setTitleRid(R.string.title_myphoto);
		loadingDialog = new LoadingDialog(this);
		btnAdd = (ImageButton) findViewById(R.id.ibtn_add);
		llGrade = (LinearLayout) findViewById(R.id.ll_upgrade);
		btnUp = (Button) findViewById(R.id.btn_upgrade);
		infoDialog = new InfoDialog(this);
		lvPhoto = (ListView) findViewById(R.id.lv_photo);
		ViewTreeObserver vto = lvPhoto.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener captures the width once, at first layout; the adapter in
				// message 1 is sized with it, so a list that arrives before layout gets a width of
				// 0.
				lvPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				viewWidht = lvPhoto.getWidth();

			}
		});
		// Only for another user's albums: the upgrade bar shows when is_rare is "1" and the
		// current user is not graded, and never on the user's own uid.
		if (f_uid != null && !f_uid.equals("")) {
			this.setTitleRid(R.string.title_photo);
			btnAdd.setVisibility(View.GONE);
			boolean isGrade = MyApp.getmInstance().isGrade();
			if (!f_uid.equals(MyApp.getmInstance().getUid())) {
				if (!isGrade && is_rare.equals("1")) {
					llGrade.setVisibility(View.VISIBLE);
				} else {
					llGrade.setVisibility(View.GONE);
				}
			} else {
				llGrade.setVisibility(View.GONE);
			}

		}
	}

	private void getIntentInfo() {
		f_uid = getIntent().getStringExtra("f_uid");
		is_rare = getIntent().getStringExtra("is_rare");
		// Defaults to 1 when absent and is passed unchanged to PhotoListActivity on item clicks.
		openType = getIntent().getIntExtra("OpenPhotoList", 1);

	}

	private void initListener() {
		btnAdd.setOnClickListener(this);
		btnUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tv_ok is the info dialog's OK button, whose click is routed here by setOkClickListenr in
		// the -1 message.
		case R.id.tv_ok:
			infoDialog.dismiss();
			Intent Login = new Intent(MyPhotoActivity.this, LoginActivity.class);
			startActivity(Login);
			break;
		case R.id.ibtn_add:
			MyUpLoadImgDialog upLoadImgDialog = new MyUpLoadImgDialog(this, R.style.myDialog, cameraListener);
			upLoadImgDialog.show();
			upLoadImgDialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.btn_upgrade:
			Intent intent = new Intent(MyPhotoActivity.this, GradeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog reports the capture file path before the camera starts, so the FROMCAMERAREQUEST
	 * result can upload it.
	 */
	private MyUpLoadImgDialog.onCameraListern cameraListener = new MyUpLoadImgDialog.onCameraListern() {

		@Override
		public void onCameraStart(String filePath) {
			CarmerFilePath = filePath;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				break;

			case -1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ResultBean result = (ResultBean) msg.obj;
				// Only the login-expired error code gets a dialog; any other refusal just closes
				// the loading dialog.
				if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(MyPhotoActivity.this);
				}
				break;

			case -2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				break;
			case 1:
				photoList = (ArrayList<PhotoListBean>) msg.obj;
				pAdapter = new PhotoLvAdapter(MyPhotoActivity.this, photoList, itemClick, imageLoader, viewWidht);
				lvPhoto.setAdapter(pAdapter);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 11:
				// Reloads with an empty uid after a successful upload.
				new getUserAlbumThread("").start();
				break;
			}
		}
	};
	private PhotoLvAdapter.onItemClick itemClick = new PhotoLvAdapter.onItemClick() {

		@Override
		public void onGvItemClick(int groupPosition, int childPostion) {
			Intent intent = new Intent(MyPhotoActivity.this, PhotoListActivity.class);
			intent.putExtra("image_urls", photoList.get(groupPosition).getPhotos());
			intent.putExtra("OpenPhotoList", openType);
			startActivity(intent);
		}
	};

	/**
	 * Sends 0, then posts 1 with the parsed list when status is 1, -1 with the result for any
	 * other status, or -2 when the call returned null.
	 */
	private class getUserAlbumThread extends Thread {
		String uid;

		public getUserAlbumThread(String uid) {
			super();
			this.uid = uid;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.getUserAlbum(uid);
			if (result != null) {
				if (result.status == 1) {
					ArrayList<PhotoListBean> photoList = ParasJson.ParaPhotoList(result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = photoList;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-2);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Config.FROMGALLERYREQUEST:
			// A null intent means the pick was cancelled, so the path is cleared and nothing
			// uploads.
			if (data != null) {
				Uri uri = data.getData();
				CarmerFilePath = Tools.getFilePathFromUri(uri, MyPhotoActivity.this);
				new setPicToViewThread(CarmerFilePath).start();
			} else {
				CarmerFilePath = "";
			}
			break;
		case Config.FROMCAMERAREQUEST:
			Log.i("Shaitu_img", "Carmera" + CarmerFilePath);
			if (resultCode == Activity.RESULT_OK) {
				// An empty path means the dialog never reported one, so no upload starts.
				if (!CarmerFilePath.equals("")) {
					new setPicToViewThread(CarmerFilePath).start();
				}
			} else {
				CarmerFilePath = "";
			}
			break;
		}
	}

	/**
	 * 上传图片到相册
	 */
	private class setPicToViewThread extends Thread {
		String filePath;

		public setPicToViewThread(String filePath) {		
			super();
			this.filePath = filePath;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			Looper.prepare();
			String result;
			ResultBean resultBean = null;
			try {
				result = InterFace.upUserAlbum(filePath);
				resultBean = ParasJson.getResultPhoto(result);
			} catch (ClientProtocolException e) {
				result = "1";
				e.printStackTrace();
			} catch (IOException e) {
				result = "2";
				e.printStackTrace();
			}
			if (resultBean != null) {
				if (resultBean.status == 1) {
					// Message 11 triggers a refetch so the new photo appears in the list.
					handler.sendEmptyMessage(11);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = resultBean;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-2);
			}

		}
	}

	// 根据Uri转化为文件路径
	public String uirtoString(Uri uri) {
		// Reads the DATA column of the first row; returns null when the query yields no cursor.
		String uriToString = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			uriToString = cursor.getString(column_index);
		}
		return uriToString;
	}
}
