/*
 * Offers a bottom sheet with camera, gallery and cancel choices for getting an image. The camera
 * and gallery choices launch a system intent through the owning Activity with a Config request
 * code and dismiss at once. The image therefore comes back in that Activity's onActivityResult
 * rather than here.
 */
package com.nordezo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nordezo.config.Config;
import com.nordezo.zhongxing.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *	 @函数功能:自定义上传图片对话框
 * */
public class UpLoadImgDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context;
	//是否返回数据
	private boolean isReturndata = false;
	public static File mCurrentPhotoFile;
	
	public UpLoadImgDialog(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener){
		super(context,cancelable,cancelListener);
		this.context = context;
	}
	
	/**
	 * Only this constructor sets isReturndata; the other two leave it false.
	 */
	public UpLoadImgDialog(Context context,int theme,boolean isReturnData){
		super(context, theme);
		this.context = context;
		this.isReturndata = isReturnData;
	}
	
	public UpLoadImgDialog(Context context){
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploaddialog_layout);
		setWidows();
		findViewById(R.id.fromCamera).setOnClickListener(this);
		findViewById(R.id.fromGallery).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}
				

	private void setWidows() {
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = d.getWidth();
		// The TOP gravity is overwritten two lines below, so the dialog sits at the bottom at full
		// display width and fully opaque.
		p.gravity = Gravity.TOP;
		p.alpha = 1.0f;
		p.gravity = Gravity.BOTTOM;
		this.getWindow().setAttributes(p);
		setCanceledOnTouchOutside(true);
	}

	//预定义onClick事件
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.fromCamera:
			// Both branches ask the camera to write to zhongxing.jpg at the external storage root;
			// a leading slash on the child name still resolves inside the parent directory.
			intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			if(!isReturndata){
				 intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "zhongxing.jpg")));
			}else{
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"/zhongxing.jpg")));
            } 
			((Activity) context).startActivityForResult(intent, Config.FROMCAMERAREQUEST2CROP);
			dismiss();
			break;
		case R.id.fromGallery:
			Intent pick = new Intent(Intent.ACTION_PICK, null);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
			((Activity) context).startActivityForResult(pick, Config.FROMGALLERYREQUEST2CROP);
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted HX_MODE is literal text, followed by an eight-digit date and a six-digit
		// time, and then .jpg is appended.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'HX_MODE'_yyyyMMdd_HHmmss");
		return  dateFormat.format(date) + ".jpg";
	}
	
}
