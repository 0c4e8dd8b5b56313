/*
 * Shows a bottom-anchored, full-width dialog with camera, gallery and cancel choices, and starts
 * the matching system activity for a result from the host Activity. The static fromCamera and
 * fromGallery helpers also work without the dialog, as the chat screen uses them. For a photo, the
 * target file path goes to the listener before the camera opens. The caller must keep that path
 * and read the image from it in onActivityResult.
 */
package com.nordezo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

/**
 * 上传图片对话框：拍照（请求码 11）或从相册选择（请求码 10），不裁剪。
 * 拍照前把照片的路径交给 onCameraListern，调用者在 onActivityResult 里用它。
 */
public class MyUpLoadImgDialog extends Dialog implements View.OnClickListener {

	/**
	 * Must be an Activity: onClick casts it so results are delivered to that Activity's
	 * onActivityResult.
	 */
	private Context context;
	private onCameraListern listener;

	public interface onCameraListern {
		void onCameraStart(String filePath);
	}

	public MyUpLoadImgDialog(Context context, int theme, onCameraListern listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploaddialog_layout);
		setWidows();
		findViewById(R.id.fromCamera).setOnClickListener(this);
		findViewById(R.id.fromGallery).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * Stretches the window to the display width, anchors it at the bottom, and lets a tap outside
	 * dismiss it.
	 */
	private void setWidows() {
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromCamera:
			fromCamera((Activity) context, listener);
			dismiss();
			break;
		case R.id.fromGallery:
			fromGallery((Activity) context);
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
	 * 拍照（请求码 11），拍照前把照片的路径交给 listener
	 */
	public static void fromCamera(Activity activity, onCameraListern listener) {
		File file = new File(Environment.getExternalStorageDirectory(),
				UpLoadImgDialog.getPhotoFileName());
		// The path is handed over before startActivityForResult, so it is already stored when the
		// result comes back.
		if (listener != null) {
			listener.onCameraStart(file.getAbsolutePath());
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera to write the full-size image to this file, which is why
		// the path is needed afterwards.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, Config.FROMCAMERAREQUEST);
	}

	/**
	 * 从相册选择（请求码 10）
	 */
	public static void fromGallery(Activity activity) {
		Intent pick = new Intent(Intent.ACTION_PICK, null);
		pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				Config.IMAGE_UNSPECIFIED);
		activity.startActivityForResult(pick, Config.FROMGALLERYREQUEST);
	}
}
