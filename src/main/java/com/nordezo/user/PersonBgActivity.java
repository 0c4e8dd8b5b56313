/*
 * Lets the user pick a profile background, either one of the server's stock images or an uploaded
 * photo. The stock list is fetched on a worker thread and shown in a grid whose first cell opens
 * an upload dialog. An upload runs in order: pick or capture, crop to 2:1 into a fixed file,
 * insert the cropped bitmap into the media store, resolve its file path, then upload it. The uri,
 * Chechtype and imgstring fields carry state between those onActivityResult steps. One Handler
 * shows list results and errors; myHandler shows progress and, on success, opens MainActivity at
 * position 1.
 */
package com.nordezo.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordezo.adapter.PersonBgAdapter;
import com.nordezo.bean.PersonBgBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.UpLoadImgDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.MainActivity;
import com.nordezo.zhongxing.R;

import java.io.File;
import java.util.ArrayList;

public class PersonBgActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView gvImage;
	private ArrayList<PersonBgBean> personBgs;
	private PersonBgAdapter photoAdapter;
	private int viewWidht;
	private LoadingDialog loadDialog;
	private InfoDialog infoDialog;
	/**
	 * The camera branch reads the capture from this file, and uriOut points the crop output at the
	 * same file.
	 */
	File temp;
	private Uri uri;
	private Uri uriOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setbodyView(R.layout.activity_person_bg);
		initView();
		new getBackgroundThread().start();
	}

	private void initView() {
		this.setTitleRid(R.string.str_person_bg);
		this.setBackListener(this);
		temp = new File(Environment.getExternalStorageDirectory() + "/zhongxing.jpg");
		uriOut = Uri.fromFile(temp);
		loadDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		gvImage = (GridView) findViewById(R.id.gv_photo);
		gvImage.setOnItemClickListener(this);
		ViewTreeObserver vto = gvImage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				gvImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				viewWidht = gvImage.getWidth();
				// Built once at first layout from whatever personBgs holds then; a list arriving
				// later is pushed in through setData.
				photoAdapter = new PersonBgAdapter(PersonBgActivity.this, personBgs, imageLoader, viewWidht);
				gvImage.setAdapter(photoAdapter);

			}
		});
	}

	public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
		// Cell 0 is the upload cell, so stock entries are shifted by one, e.g. position 3 maps to
		// personBgs index 2.
		if (position == 0) {
			UpLoadImgDialog upLoadImgDialog2Crop = new UpLoadImgDialog(this, R.style.myDialog, false);
			upLoadImgDialog2Crop.show();
			upLoadImgDialog2Crop.setCanceledOnTouchOutside(true);
		} else {
			int posiotion = position - 1;
			String attach_id = personBgs.get(posiotion).getAttach_id();
			new SetPicThread(attach_id).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			Intent Login = new Intent(PersonBgActivity.this, LoginActivity.class);
			startActivity(Login);
			infoDialog.dismiss();
			break;
		case R.id.btn_back:
			Intent intent = new Intent(PersonBgActivity.this, MainActivity.class);
			// Back opens MainActivity at position 1 rather than finishing this activity.
			intent.putExtra("position", 1);
			startActivity(intent);
			break;

		}
	}

	/**
	 * 按附件id设置背景图
	 */
	private class SetPicThread extends Thread {
		/**
		 * Success goes to myHandler, which leaves for MainActivity; failures go to handler for the
		 * error display.
		 */
		String id;

		public SetPicThread(String id) {
			super();
			this.id = id;
		}

		@Override
		public void run() {
			myHandler.sendEmptyMessage(0);
			ResultBean result = InterFace.UpPpersonalBg2(id);
			if (result != null) {
				if (result.status == 1) {
					myHandler.sendEmptyMessage(1);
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

	/**
	 * 获取背景图列表
	 */
	private class getBackgroundThread extends Thread {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.background();
			if (result != null) {
				if (result.status == 1) {
					ArrayList<PersonBgBean> personBgs = ParasJson.ParaPersonBg(result);
					Message msg = new Message();
					msg.obj = personBgs;
					msg.what = 1;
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;

			case -1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				ResultBean result = (ResultBean) msg.obj;
				// A login-expired code opens the re-login dialog; any other refusal toasts the
				// server's message.
				if (result.error_code != null && result.error_code.equals(Config.ERRCODE)) {
					if (!infoDialog.isShowing()) {
						infoDialog.show();
					}
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(PersonBgActivity.this);
				} else {
					MyApp.getmInstance().ShowToast(result.message);
				}
				break;

			case -2:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(getResources().getString(R.string.thread_faile));
				break;
			case 1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// Replaces the list that onItemClick indexes into. Before the first layout there is
				// no adapter yet, and the layout builds it with this list.
				personBgs = (ArrayList<PersonBgBean>) msg.obj;
				if (photoAdapter != null) {
					photoAdapter.setData(personBgs);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Config.FROMGALLERYREQUEST2CROP:
			// Marks a gallery source, choosing the CUTOUTREQUEST branch that reads uriOut.
			Chechtype = 1;
			if (data != null) {
				uri = data.getData();
				imgstring = uirtoString(uri);
				Log.i("imgstring", "" + imgstring);
				// The decoded bitmap's width becomes the crop output width; an entry with no file
				// path gives no bitmap, and 0 asks for the fixed size.
				Bitmap photo = BitmapFactory.decodeFile(imgstring);
				int bmpW = photo == null ? 0 : photo.getWidth();
				// The picked image's width sets the crop size, e.g. 1200 pixels wide gives a
				// 1200×600 output.
				startPhotoZoom(uri,bmpW);
			}
			break;
		case Config.FROMCAMERAREQUEST2CROP:
			// A cancelled capture or crop leaves nothing new to crop or upload.
			if (resultCode != RESULT_OK) {
				break;
			}
			// Marks a camera source; the capture is cropped at the fixed 3200×1600 size.
			Chechtype = 2;
			uri = Uri.fromFile(temp);
			startPhotoZoom(uri, 0);
			break;
		case Config.CUTOUTREQUEST:
			if (resultCode != RESULT_OK) {
				break;
			}
			// uri and uriOut both point at temp in the camera case, so either branch decodes the
			// crop output file. It is inserted into the media store so uirtoString can resolve a
			// path for the upload.
			if (Chechtype == 2) {
				Bitmap photo = BitmapFactory.decodeFile(uri.getPath());
				Uri uri2 = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null));
				imgstring = uirtoString(uri2);
				setPicToView();
			} else {
				Bitmap photo = BitmapFactory.decodeFile(uriOut.getPath());
				Uri uri2 = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null));
				imgstring = uirtoString(uri2);
				setPicToView();
			}
			Log.i("imgstring", imgstring);
			break;
		}
	}

	/**
	 * 0 before any pick, 1 after a gallery pick, 2 after a camera capture.
	 */
	int Chechtype = 0;

	/**
	 * Asks for a 2:1 crop written to uriOut; a nonzero width sets a height of width/2 by integer
	 * division, e.g. 1081 gives 540. With return-data false the result is read from that file, not
	 * from the returned intent.
	 */
	public void startPhotoZoom(Uri uri,int width) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
	    if(width !=0){
	    	intent.putExtra("outputX",  width);
			intent.putExtra("outputY",  width/2);
	    }else{
	    	intent.putExtra("outputX",  3200);
			intent.putExtra("outputY",  1600);
	    }		
		intent.putExtra("output", uriOut);
		intent.putExtra("scale", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, Config.CUTOUTREQUEST);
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

	String imgstring;

	private void setPicToView() {
		Log.i("titou_img", "imgURL=" + imgstring);
		// Uploads the file at imgstring; any exception leaves resultBean null, which ends in
		// message -2 on handler.
		Thread setPicThread = new Thread() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(0);
				ResultBean resultBean = null;
				try {
					resultBean = ParasJson.getResult(InterFace.UpPpersonalBg(imgstring));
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
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(-2);
				}
			}
		};
		setPicThread.start();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			// Success closes the loading dialog and returns to MainActivity at position 1, the
			// same target as the back button.
			case 1:
				loadDialog.dismiss();
				Intent intent = new Intent(PersonBgActivity.this, MainActivity.class);
				intent.putExtra("position", 1);
				startActivity(intent);
				break;
			}
		}
	};
}
