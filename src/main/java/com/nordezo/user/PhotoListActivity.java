/*
 * Shows a grid of photos passed in through the intent and opens a pager at the tapped index. When
 * opened with type 1, it also offers an edit mode in which photos can be deleted on the server.
 * The adapter is built only after the first global layout, so the grid's measured width can be
 * handed to it. A delete callback records the position, a worker thread calls
 * InterFace.delUserAlbum, and the handler updates the loading dialog and removes the entry from
 * urls only on success.
 */
package com.nordezo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordezo.adapter.MyPhotoAdapter;
import com.nordezo.bean.PhotoUrlBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.BaseActivity;
import com.nordezo.zhongxing.ImagePagerActivity;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class PhotoListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		MyPhotoAdapter.onDelectClick {
	private GridView gvImage;

	private InfoDialog infoDialog;

	/**
	 * Read from "OpenPhotoList" with default 1; only 1 attaches the right title button listener
	 * and so allows edit mode.
	 */
	private int openType;

	private MyPhotoAdapter photoAdapter;

	// GridView的宽度
	private int viewWidht;

	// 存放Url地址
	private ArrayList<PhotoUrlBean> urls;

	// 是否在删除选择状态
	private boolean isDel = false;

	// 要删除的选中项
	private int CheckPosition;

	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.layout_photo_gridview);

		// 获取参数信息
		getIntentInfo();

		initView();
	}

	/*
	 * 获取参数信息
	 */
	private void getIntentInfo() {
		openType = getIntent().getIntExtra("OpenPhotoList", 1);
		urls = (ArrayList<PhotoUrlBean>) getIntent().getSerializableExtra(
				"image_urls");
	}

	/*
	 * 初始化视图
	 */
	private void initView() {
		setTitleRid(R.string.title_look_photo);
		loadingDialog = new LoadingDialog(this);
		infoDialog = new InfoDialog(this);
		if (openType == 1) {
			setRightListener(this);
		}
		gvImage = (GridView) findViewById(R.id.gv_photo);
		gvImage.setOnItemClickListener(this);
		ViewTreeObserver vto = gvImage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				// Removed at once so the adapter is created only on the first layout pass, not on
				// every later relayout.
				gvImage.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// The width is zero before layout, which is why it is read here rather than in
				// initView.
				viewWidht = gvImage.getWidth();
				photoAdapter = new MyPhotoAdapter(PhotoListActivity.this, urls,
						imageLoader, viewWidht, PhotoListActivity.this);
				gvImage.setAdapter(photoAdapter);
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// OK of the "log in again" dialog
		if (v.getId() == R.id.tv_ok) {
			startActivity(new Intent(this, LoginActivity.class));
			infoDialog.dismiss();
		} else if (isDel) {
			// Leaving edit mode sets adapter type 1 and shows the edit label; entering sets type
			// 0, the value used while isDel is true.
			isDel = false;
			setRightText(R.string.str_edit);
			photoAdapter.setType(1);
		} else {
			isDel = true;
			setRightText(R.string.str_complete);
			photoAdapter.setType(0);
		}
	}

	// 删除对应图片回调
	@Override
	public void onDelClick(int position) {
		CheckPosition = position;
		new DelPhotoThread(urls.get(position).getId()).start();
	}

	private class DelPhotoThread extends Thread {
		String id;

		public DelPhotoThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			// Message 0 shows the loading dialog before the network call blocks this thread.
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.delUserAlbum(id);
			// Three outcomes: status 1 sends message 1, any other status carries the result to -1,
			// and a null result sends -2.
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
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				break;
			case 1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Removes by the recorded index from the same list the adapter was given, then
				// passes it back through setData to refresh the grid.
				urls.remove(CheckPosition);
				photoAdapter.setData(urls);
				break;
			case -1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ResultBean result = (ResultBean) msg.obj;
				// An error code equal to Config.ERRCODE shows a login prompt whose OK reaches
				// onClick and opens LoginActivity; any other error only toasts the server message.
				if (result.error_code != null
						&& result.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(
							R.string.str_login_again));
					infoDialog.setOkClickListenr(PhotoListActivity.this);
				} else {
					MyApp.getmInstance().ShowToast(result.message);
				}
				break;
			case -2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			default:
				break;
			}
		};
	};

}
