/*
 * Shows the signed-in member's profile as four groups of labelled rows and lets each row be
 * edited, saving every change to the server one field at a time. On creation a background thread
 * fetches the profile and posts it to dataHandle, which fills the rows through setData. Tapping a
 * row records its id in CheckId and opens a text, date, measurement or address editor, or first
 * fetches that field's allowed options and opens a single- or multi-choice dialog from handler.
 * Dialog callbacks map the row id back to a server field key, update the row's label and start
 * setUNameThread to save the value. Avatar changes come from the gallery or camera through
 * onActivityResult and are uploaded on a worker thread. Worker threads touch no views and report
 * through three main-thread handlers, using -1 for a ResultBean whose status is not 1 and -2 for a
 * missing result or a caught exception.
 */
package com.nordezo.user;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordezo.bean.DataBean;
import com.nordezo.bean.MulitItemBean;
import com.nordezo.bean.PhotoBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.tools.Tools;
import com.nordezo.widget.DateChoicDialog;
import com.nordezo.widget.EditDialog;
import com.nordezo.widget.EditforBWHDialog;
import com.nordezo.widget.InfoDialog;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.widget.MultiDialog;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * 会员资料
 */
public class MyDataActivity extends BaseActivity implements View.OnClickListener,
		EditDialog.onOkListern, SingleDialog.OnSureListener, DateChoicDialog.MyOnClickListener,
		MultiDialog.OnSureListenerForMulti,EditforBWHDialog.onOkListernForBWH {
	/**
	 * Editors are created once in initView and reused; onClick shows an editor only when it is not
	 * already showing and then refills it.
	 */
	private EditforBWHDialog bwhDialog;
	private EditDialog editDialog;
	private DateChoicDialog dateDialog;
	private SingleDialog singleDialog;
	private MultiDialog multiDialog;
	private LoadingDialog loadDialog;
	/**
	 * Shown only for a failed result whose error_code equals Config.ERRCODE; its click listener is
	 * this activity, so its button is handled in onClick.
	 */
	private InfoDialog infoDialog;

	private ImageView img_head;

	/**
	 * Id of the last row tapped. When an option list arrives, handler reads it to choose the
	 * multi-choice dialog for rl16 to rl19 or the single-choice dialog otherwise, and passes it to
	 * that dialog so the answer comes back tagged with the row.
	 */
	private int CheckId = 0;
	// 内容
	private TextView item2_tv1, item2_tv2;
	private View view1, view2, view3, view4; // 四个大布局
	/**
	 * Clickable rows; each rlN pairs with itemN_tv1, read as the field title, and itemN_tv2, which
	 * holds the value.
	 */
	private RelativeLayout rl2, rl3, rl4, rl5, rl6, rl7, rl8, rl9, rl10, rl11,
			rl12, rl13, rl14, rl15, rl16, rl17, rl18, rl19, rl20, rl21, rl22,
			rl23;
	private TextView item3_tv1;
	private TextView item3_tv2;
	private TextView item4_tv1;
	private TextView item4_tv2;
	private TextView item5_tv1;
	private TextView item5_tv2;
	private TextView item6_tv1;
	private TextView item6_tv2;
	private TextView item7_tv1;
	private TextView item7_tv2;
	private TextView item8_tv1;
	private TextView item8_tv2;
	private TextView item9_tv1;
	private TextView item9_tv2;
	private TextView item10_tv1;
	private TextView item10_tv2;
	private TextView item11_tv1;
	private TextView item11_tv2;
	private TextView item12_tv1;
	private TextView item12_tv2;
	private TextView item13_tv1;
	private TextView item13_tv2;
	private TextView item14_tv1;
	private TextView item14_tv2;
	private TextView item15_tv1;
	private TextView item15_tv2;
	private TextView item16_tv1;
	private TextView item16_tv2;
	private TextView item17_tv1;
	private TextView item17_tv2;
	private TextView item18_tv1;
	private TextView item18_tv2;
	private TextView item19_tv1;
	private TextView item19_tv2;
	private TextView item20_tv1;
	private TextView item20_tv2;
	private TextView item21_tv1;
	private TextView item21_tv2;
	private TextView item22_tv1;
	private TextView item22_tv2;
	private TextView item23_tv1;
	private TextView item23_tv2;
	/**
	 * Options from the latest getKeySelect reply, set in handler case 11; onSureClick indexes it
	 * with the chosen position, so it must still hold the list the single-choice dialog was opened
	 * with.
	 */
	private String[] arr;
	/**
	 * Entries for the multi-choice dialog, rebuilt with every box unchecked each time an option
	 * list arrives for rl16 to rl19; onSureClickForMulti reads the check flags back from this same
	 * list.
	 */
	private ArrayList<MulitItemBean> multis = new ArrayList<MulitItemBean>();

	/**
	 * Set up in initView; both setData and myHandler draw the avatar with this loader and options.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_my_data);
		// Starting the fetch before initView works because dataHandle runs on the main thread and
		// cannot handle the thread's messages until onCreate returns, by which time loadDialog and
		// the rows exist.
		new getDataThread().start();
		initView();
		initListener();
	}

	private void initView() {
		setTitleRid(R.string.title_mydata);
		// Each dialog gets this activity as its listener, so answers arrive in onOk, onOkclick,
		// onSureClick, onSureClickForMulti and OnClickOklistener.
		editDialog = new EditDialog(this, this);
		bwhDialog=new EditforBWHDialog(this,this);
		singleDialog = new SingleDialog(this, this);
		multiDialog = new MultiDialog(this, this);
		loadDialog = new LoadingDialog(MyDataActivity.this);
		img_head = (ImageView) findViewById(R.id.item1_img1);
		infoDialog = new InfoDialog(this);

		// Rows are looked up inside their group container rather than the whole layout.
		view1 = findViewById(R.id.my_date_item1);
		// 第一栏内容
		rl2 = (RelativeLayout) view1.findViewById(R.id.rl2);
		item2_tv1 = (TextView) view1.findViewById(R.id.item2_tv1);
		item2_tv2 = (TextView) view1.findViewById(R.id.item2_tv2);
		rl3 = (RelativeLayout) view1.findViewById(R.id.rl3);
		item3_tv1 = (TextView) view1.findViewById(R.id.item3_tv1);
		item3_tv2 = (TextView) view1.findViewById(R.id.item3_tv2);
		rl4 = (RelativeLayout) view1.findViewById(R.id.rl4);
		item4_tv1 = (TextView) view1.findViewById(R.id.item4_tv1);
		item4_tv2 = (TextView) view1.findViewById(R.id.item4_tv2);

		view2 = findViewById(R.id.my_date_item2);
		// 第二栏内容
		rl5 = (RelativeLayout) view2.findViewById(R.id.rl5);
		item5_tv1 = (TextView) view2.findViewById(R.id.item5_tv1);
		item5_tv2 = (TextView) view2.findViewById(R.id.item5_tv2);
		rl6 = (RelativeLayout) view2.findViewById(R.id.rl6);
		item6_tv1 = (TextView) view2.findViewById(R.id.item6_tv1);
		item6_tv2 = (TextView) view2.findViewById(R.id.item6_tv2);
		rl7 = (RelativeLayout) view2.findViewById(R.id.rl7);
		item7_tv1 = (TextView) view2.findViewById(R.id.item7_tv1);
		item7_tv2 = (TextView) view2.findViewById(R.id.item7_tv2);
		rl8 = (RelativeLayout) view2.findViewById(R.id.rl8);
		item8_tv1 = (TextView) view2.findViewById(R.id.item8_tv1);
		item8_tv2 = (TextView) view2.findViewById(R.id.item8_tv2);
		rl9 = (RelativeLayout) view2.findViewById(R.id.rl9);
		item9_tv1 = (TextView) view2.findViewById(R.id.item9_tv1);
		item9_tv2 = (TextView) view2.findViewById(R.id.item9_tv2);
		rl10 = (RelativeLayout) view2.findViewById(R.id.rl10);
		item10_tv1 = (TextView) view2.findViewById(R.id.item10_tv1);
		item10_tv2 = (TextView) view2.findViewById(R.id.item10_tv2);
		rl11 = (RelativeLayout) view2.findViewById(R.id.rl11);
		item11_tv1 = (TextView) view2.findViewById(R.id.item11_tv1);
		item11_tv2 = (TextView) view2.findViewById(R.id.item11_tv2);
		rl12 = (RelativeLayout) view2.findViewById(R.id.rl12);
		item12_tv1 = (TextView) view2.findViewById(R.id.item12_tv1);
		item12_tv2 = (TextView) view2.findViewById(R.id.item12_tv2);
		rl13 = (RelativeLayout) view2.findViewById(R.id.rl13);
		item13_tv1 = (TextView) view2.findViewById(R.id.item13_tv1);
		item13_tv2 = (TextView) view2.findViewById(R.id.item13_tv2);
		rl14 = (RelativeLayout) view2.findViewById(R.id.rl14);
		item14_tv1 = (TextView) view2.findViewById(R.id.item14_tv1);
		item14_tv2 = (TextView) view2.findViewById(R.id.item14_tv2);
		rl15 = (RelativeLayout) view2.findViewById(R.id.rl15);
		item15_tv1 = (TextView) view2.findViewById(R.id.item15_tv1);
		item15_tv2 = (TextView) view2.findViewById(R.id.item15_tv2);

		view3 = findViewById(R.id.my_date_item3);
		// 第三栏内容
		rl16 = (RelativeLayout) view3.findViewById(R.id.rl16);
		item16_tv1 = (TextView) view3.findViewById(R.id.item16_tv1);
		item16_tv2 = (TextView) view3.findViewById(R.id.item16_tv2);
		rl17 = (RelativeLayout) view3.findViewById(R.id.rl17);
		item17_tv1 = (TextView) view3.findViewById(R.id.item17_tv1);
		item17_tv2 = (TextView) view3.findViewById(R.id.item17_tv2);
		rl18 = (RelativeLayout) view3.findViewById(R.id.rl18);
		item18_tv1 = (TextView) view3.findViewById(R.id.item18_tv1);
		item18_tv2 = (TextView) view3.findViewById(R.id.item18_tv2);
		rl19 = (RelativeLayout) view3.findViewById(R.id.rl19);
		item19_tv1 = (TextView) view3.findViewById(R.id.item19_tv1);
		item19_tv2 = (TextView) view3.findViewById(R.id.item19_tv2);

		view4 = findViewById(R.id.my_date_item4);
		// 第四栏内容
		rl20 = (RelativeLayout) view4.findViewById(R.id.rl20);
		item20_tv1 = (TextView) view4.findViewById(R.id.item20_tv1);
		item20_tv2 = (TextView) view4.findViewById(R.id.item20_tv2);
		rl21 = (RelativeLayout) view4.findViewById(R.id.rl21);
		item21_tv1 = (TextView) view4.findViewById(R.id.item21_tv1);
		item21_tv2 = (TextView) view4.findViewById(R.id.item21_tv2);
		rl22 = (RelativeLayout) view4.findViewById(R.id.rl22);
		item22_tv1 = (TextView) view4.findViewById(R.id.item22_tv1);
		item22_tv2 = (TextView) view4.findViewById(R.id.item22_tv2);
		rl23 = (RelativeLayout) view4.findViewById(R.id.rl23);
		item23_tv1 = (TextView) view4.findViewById(R.id.item23_tv1);
		item23_tv2 = (TextView) view4.findViewById(R.id.item23_tv2);

		dateDialog = new DateChoicDialog(this, this);
		dateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		// Reconfigures the shared loader with a disk cache in a directory named "test".
		imageLoader = initImageLoader(MyDataActivity.this, imageLoader, "test");
		// Every avatar request shows the noavatar image while loading, for an empty URI and on
		// failure, is cached in memory and on disk, follows EXIF orientation and is drawn with
		// corners rounded by radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

	}

	/**
	 * All rows and the avatar image share this activity as click listener; onClick tells them
	 * apart by view id.
	 */
	private void initListener() {
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);
		rl7.setOnClickListener(this);
		rl8.setOnClickListener(this);
		rl9.setOnClickListener(this);
		rl10.setOnClickListener(this);
		rl11.setOnClickListener(this);
		rl12.setOnClickListener(this);
		rl13.setOnClickListener(this);
		rl14.setOnClickListener(this);
		rl15.setOnClickListener(this);
		rl16.setOnClickListener(this);
		rl17.setOnClickListener(this);
		rl18.setOnClickListener(this);
		rl19.setOnClickListener(this);
		rl20.setOnClickListener(this);
		rl21.setOnClickListener(this);
		rl22.setOnClickListener(this);
		rl23.setOnClickListener(this);
		img_head.setOnClickListener(this);
	}

	/**
	 * Takes the process-wide ImageLoader singleton, destroys any earlier setup and initialises it
	 * anew from initImageLoaderConfig, so every new instance of this activity replaces whatever
	 * configuration was active.
	 */
	public ImageLoader initImageLoader(Context context,
			ImageLoader imageLoader, String dirName) {
		imageLoader = ImageLoader.getInstance();

		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		ImageLoaderConfiguration config = initImageLoaderConfig(context, dirName);
		imageLoader.init(config);
		return imageLoader;
	}

	private ImageLoaderConfiguration initImageLoaderConfig(Context context,
			String dirName) {
		// Three loader threads just below normal priority, newest request first, a memory cache
		// sized by getMemoryCacheSize holding one decoded size per image, and an unbounded disk
		// cache under dirName with MD5-hashed file names.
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
	 * Returns an eighth of the app's memory class in bytes, dividing the megabyte count first: a
	 * class of 64 gives 8 * 1024 * 1024 = 8388608, while 20 gives 20 / 8 = 2, so 2097152. Below
	 * API level 5 it uses 2 MB.
	 */
	private int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			ActivityManager am = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE));
			int memoryClass = am.getMemoryClass();
			memoryCacheSize = (memoryClass / 8) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

	@Override
	public void onClick(View v) {
		// Each row tap records CheckId and opens its editor: text rows fill editDialog, rl6 shows
		// the date dialog, rl9 the measurement dialog, rl15 starts AddressActivity, and choice
		// rows start getKeySelectThread, whose reply opens the dialog later.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl2:
			CheckId = R.id.rl2;
			if (!editDialog.isShowing()) {
				editDialog.show();
			}
			// Spaces are removed from both title and value before they fill the dialog, so a value
			// shown as "A B" is edited as "AB".
			String title2 = item2_tv1.getText().toString().replaceAll(" ", "");
			String info2 = item2_tv2.getText().toString().replaceAll(" ", "");
			editDialog.setTextInfos(title2, info2, R.id.rl2);
			break;
		case R.id.rl3:
			CheckId = R.id.rl3;
			if (!editDialog.isShowing()) {
				editDialog.show();
			}
			String title3 = item3_tv1.getText().toString().replaceAll(" ", "");
			String info3 = item3_tv2.getText().toString().replaceAll(" ", "");
			editDialog.setTextInfos(title3, info3, R.id.rl3);
			break;
		case R.id.rl4:
			CheckId = R.id.rl4;
			if (!editDialog.isShowing()) {
				editDialog.show();
			}
			String title4 = item4_tv1.getText().toString().replaceAll(" ", "");
			String info4 = item4_tv2.getText().toString().replaceAll(" ", "");
			// The mobile row fills the dialog with setTextPhone, yet its answer still returns
			// through onOk with id rl4.
			editDialog.setTextPhone(title4, info4, R.id.rl4);
			break;
		case R.id.rl5:
			CheckId = R.id.rl5;
			// No dialog opens here; handler opens one when the option list for "sex" arrives, and
			// none opens if the request fails.
			new getKeySelectThread("sex").start();
			break;
		case R.id.rl6:
			CheckId = R.id.rl6;
			if (!dateDialog.isShowing()) {
				dateDialog.show();
			}
			break;
		case R.id.rl7:
			CheckId = R.id.rl7;
			new getKeySelectThread("height").start();
			break;
		case R.id.rl8:
			CheckId = R.id.rl8;
			new getKeySelectThread("weight").start();
			break;
		case R.id.rl9:
			CheckId = R.id.rl9;
			if (!bwhDialog.isShowing()) {
				bwhDialog.show();
			}

			break;
		case R.id.rl10:
			CheckId = R.id.rl10;
			new getKeySelectThread("medium").start();
			break;
		case R.id.item1_img1:
			// The upload dialog is given cameraListener, which stores the capture path before the
			// camera result reaches onActivityResult.
			MyUpLoadImgDialog upLoadImgDialog = new MyUpLoadImgDialog(this,
					R.style.myDialog, cameraListener);
			upLoadImgDialog.show();
			upLoadImgDialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.rl11:
			CheckId = R.id.rl11;
			new getKeySelectThread("education").start();
			break;
		case R.id.rl12:
			CheckId = R.id.rl12;
			new getKeySelectThread("career").start();
			break;
		case R.id.rl13:
			CheckId = R.id.rl13;
			new getKeySelectThread("income").start();
			break;
		case R.id.rl14:
			CheckId = R.id.rl14;
			new getKeySelectThread("has_house").start();
			break;
		case R.id.rl15:
			CheckId = R.id.rl15;
			Intent intent = new Intent(MyDataActivity.this, AddressActivity.class);
			// The chosen address returns to onActivityResult under Config.ADDRESSACTIVITY.
			startActivityForResult(intent, Config.ADDRESSACTIVITY);
			break;
		case R.id.rl16:
			CheckId = R.id.rl16;
			new getKeySelectThread("hobby").start();
			break;
		case R.id.rl17:
			CheckId = R.id.rl17;
			new getKeySelectThread("food").start();
			break;
		case R.id.rl18:
			CheckId = R.id.rl18;
			new getKeySelectThread("sports").start();

			break;
		case R.id.rl19:
			CheckId = R.id.rl19;
			new getKeySelectThread("music").start();
			break;
		case R.id.rl20:
			CheckId = R.id.rl20;
			new getKeySelectThread("blood").start();
			break;
		case R.id.rl21:
			CheckId = R.id.rl21;
			if (!editDialog.isShowing()) {
				editDialog.show();
			}
			String title7 = item21_tv1.getText().toString().replaceAll(" ", "");
			String info7 = item21_tv2.getText().toString().replaceAll(" ", "");
			editDialog.setTextInfos(title7, info7, R.id.rl21);
			break;
		case R.id.rl22:
			CheckId = R.id.rl22;
			new getKeySelectThread("religion").start();
			break;
		case R.id.rl23:
			CheckId = R.id.rl23;
			new getKeySelectThread("looks").start();
			break;
		// Handles the info dialog's button: closes it and opens LoginActivity without finishing
		// this activity.
		case R.id.tv_ok:
			infoDialog.dismiss();
			Intent Login = new Intent(MyDataActivity.this, LoginActivity.class);
			startActivity(Login);

			break;
		}
	}

	@Override
	public void onOk(int id, String infos) {
		// Maps the row id back to its server key, shows the new text at once and saves it in the
		// background; a failed save is only reported, the label keeps the new text.
		String key = "";
		editDialog.dismiss();
		switch (id) {
		case R.id.rl2:
			key = "uname";
			item2_tv2.setText(infos);
			break;
		case R.id.rl3:
			key = "real_name";
			item3_tv2.setText(infos);
			break;
		case R.id.rl4:
			key = "mobile";
			item4_tv2.setText(infos);
			break;
		case R.id.rl21:
			key = "mother_school";
			item21_tv2.setText(infos);
			break;
		}
		new setUNameThread(key, infos).start();
	}


	@Override
	public void onOkclick(String infos) {
		// Only the measurement dialog answers here, so the key is fixed and the text is shown
		// before the save.
		String key="bwh";
		item9_tv2.setText(infos);
		new setUNameThread(key, infos).start();

	}

	@Override
	public void onSureClick(int checkId, int id) {
		String key = "";
		singleDialog.dismiss();
		switch (id) {
		case R.id.rl5:
			key = "sex";
			item5_tv2.setText(arr[checkId]);
			break;
		case R.id.rl7:
			key = "height";
			item7_tv2.setText(arr[checkId]);
			break;
		case R.id.rl8:
			key = "weight";
			item8_tv2.setText(arr[checkId]);
			break;
		case R.id.rl10:
			key = "medium";
			item10_tv2.setText(arr[checkId]);
			break;
		case R.id.rl11:
			key = "education";
			item11_tv2.setText(arr[checkId]);
			break;
		case R.id.rl12:
			key = "career";
			item12_tv2.setText(arr[checkId]);
			break;
		case R.id.rl13:
			key = "income";
			item13_tv2.setText(arr[checkId]);
			break;
		case R.id.rl14:
			key = "has_house";
			item14_tv2.setText(arr[checkId]);
			break;
		case R.id.rl20:
			key = "blood";
			item20_tv2.setText(arr[checkId]);
			break;
		case R.id.rl22:
			key = "religion";
			item22_tv2.setText(arr[checkId]);
			break;
		case R.id.rl23:
			key = "looks";
			item23_tv2.setText(arr[checkId]);
			break;
		default:
			break;
		}
		new setUNameThread(key, arr[checkId]).start();
	}

	@Override
	public void onSureClickForMulti(int checkId, int id) {
		String key = "";
		String infos = "";
		// Checked entries are joined with commas in list order: A checked, B unchecked, C checked
		// gives "A,C"; with nothing checked an empty string is shown and saved.
		multiDialog.dismiss();
		switch (id) {
		case R.id.rl16:
			key = "hobby";
			for (int i = 0; i < multis.size(); i++) {
				MulitItemBean multi = multis.get(i);
				boolean isCheck = multi.isCheck();
				if (isCheck) {
					if (infos.length() == 0) {
						infos = multi.getInfo();
					} else {
						infos += "," + multi.getInfo();
					}
				}
			}
			item16_tv2.setText(infos);
			break;
		case R.id.rl17:
			key = "food";
			for (int i = 0; i < multis.size(); i++) {
				MulitItemBean multi = multis.get(i);
				boolean isCheck = multi.isCheck();
				if (isCheck) {
					if (infos.length() == 0) {
						infos = multi.getInfo();
					} else {
						infos += "," + multi.getInfo();
					}
				}
			}
			item17_tv2.setText(infos);
			break;
		case R.id.rl18:
			key = "sports";
			for (int i = 0; i < multis.size(); i++) {
				MulitItemBean multi = multis.get(i);
				boolean isCheck = multi.isCheck();
				if (isCheck) {
					if (infos.length() == 0) {
						infos = multi.getInfo();
					} else {
						infos += "," + multi.getInfo();
					}
				}
			}
			item18_tv2.setText(infos);
			break;
		case R.id.rl19:
			key = "music";
			for (int i = 0; i < multis.size(); i++) {
				MulitItemBean multi = multis.get(i);
				boolean isCheck = multi.isCheck();
				if (isCheck) {
					if (infos.length() == 0) {
						infos = multi.getInfo();
					} else {
						infos += "," + multi.getInfo();
					}
				}
			}
			item19_tv2.setText(infos);
			break;

		}
		new setUNameThread(key, infos).start();
	}

	/**
	 * 修改用户资料
	 */
	private class setUNameThread extends Thread {
		String key, value;

		public setUNameThread(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public void run() {
			// Saves one field through setFieldUser; status 1 posts 1 to handler for a success
			// toast, another status posts -1 and a null result -2 to dataHandle. No loading dialog
			// is shown for these saves.
			ResultBean result = InterFace.setFieldUser(key, value);
			if (result != null) {
				if (result.status == 1) {
					handler.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					dataHandle.sendMessage(msg);
				}
			} else {
				dataHandle.sendEmptyMessage(-2);
			}
		}

	}

	/**
	 * 选择类表
	 */
	private class getKeySelectThread extends Thread {
		String key;

		public getKeySelectThread(String key) {
			this.key = key;
		}

		@Override
		public void run() {
			// Fetches the allowed options for one field key; failures go to dataHandle the same
			// way as saves.
			ResultBean result = InterFace.getKeySelect(key);
			if (result != null) {
				if (result.status == 1) {

					// The reply text is unwrapped by cutting its first and last characters, then
					// removing quotes and backslashes and splitting on commas: ["A","B"] becomes
					// A,B and then {"A","B"}. An option containing a comma would be split in two.
					String str = result.data.substring(1,
							result.data.length() - 1).replaceAll("\"", "");
					str = str.replaceAll("\\\\", "");
					String[] arr = str.split(",");

					Message msg = new Message();
					// Handled by handler case 11; the local arr shadows the field, which is only
					// assigned on the main thread.
					msg.what = 11;
					msg.obj = arr;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					dataHandle.sendMessage(msg);
				}
			} else {
				dataHandle.sendEmptyMessage(-2);
			}
		}

	}

	/**
	 * 获取个人资料
	 */
	private class getDataThread extends Thread {
		@Override
		public void run() {
			// Message 0 is sent before the network call so the loading dialog is visible during
			// it. Exceptions from the request or from parsing are reported as -2, which closes it.
			dataHandle.sendEmptyMessage(0);
			// The profile is requested for the uid held by the MyApp singleton.
			String userid = MyApp.getmInstance().getUid();
			try {
				ResultBean result = InterFace.getProFile(userid);
				if (result != null) {
					if (result.status == 1) {
						// Only a status of 1 is parsed into a DataBean and posted as 1.
						DataBean dataBean = ParasJson.ParasProfile(result);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = dataBean;
						dataHandle.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = -1;
						msg.obj = result;
						dataHandle.sendMessage(msg);
					}
				} else {
					dataHandle.sendEmptyMessage(-2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dataHandle.sendEmptyMessage(-2);
			}
		}

	}

	/**
	 * Main-thread handler for the profile load and for failures of every request: 0 shows the
	 * loading dialog, 1 fills the rows, -1 reports a server refusal and -2 an empty or failed
	 * request. The -1 and -2 cases check isShowing because saves and option fetches report here
	 * without having shown it.
	 */
	private Handler dataHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadDialog.show();
				break;
			case 1:
				DataBean data = (DataBean) msg.obj;
				setData(data);
				// The original-size avatar URL is kept in MyApp, while setData draws the big one.
				MyApp.getmInstance().setIcon_url(data.avatar_original);
				loadDialog.dismiss();
				break;
			case -1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				ResultBean result = (ResultBean) msg.obj;

				// A null error_code falls through to a toast with the server's message.
				if (result.error_code != null&&result.error_code.equals(Config.ERRCODE)) {
					infoDialog.showText(getResources().getString(R.string.str_login_again));
					infoDialog.setOkClickListenr(MyDataActivity.this);
				}else {
					MyApp.getmInstance().ShowToast(result.message);
				}
				break;
			case -2:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.thread_faile));
				break;
			}
		}
	};
	/**
	 * Main-thread handler for successful saves (1, a toast) and option lists (11).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyApp.getmInstance().ShowToast(
						getResources().getString(R.string.isSucccess));
				break;
			case 11:
				arr = (String[]) msg.obj;
				// Rows rl16 to rl19 take several answers, so their options become unchecked
				// MulitItemBean entries; every other row opens the single-choice dialog with the
				// plain array.
				if (CheckId == R.id.rl16 || CheckId == R.id.rl17
						|| CheckId == R.id.rl18 || CheckId == R.id.rl19) {
					multis.clear();
					for (int i = 0; i < arr.length; i++) {
						MulitItemBean item = new MulitItemBean();
						item.setInfo(arr[i]);
						item.setCheck(false);
						multis.add(item);
					}
					if (!multiDialog.isShowing()) {
						multiDialog.show();
					}
					// setData follows show, so the dialog is refilled with the new list even if it
					// was already open.
					multiDialog.setData(multis, CheckId);
				} else {
					if (!singleDialog.isShowing()) {
						singleDialog.show();
					}
					singleDialog.setData(arr, CheckId);
				}

				break;
			}
		};
	};

	// 回调接口，接收相机启动后的文件URL
	private MyUpLoadImgDialog.onCameraListern cameraListener = new MyUpLoadImgDialog.onCameraListern() {

		@Override
		public void onCameraStart(String filePath) {
			// Stores where the camera will write the photo; onActivityResult reads it for
			// FROMCAMERAREQUEST.
			CarmerFilePath = filePath;
		}
	};
	// 获取相册的URL
	private String CarmerFilePath = "";

	// 获取返回数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A gallery pick is handled whenever data is non-null: its URI is turned into a file path
		// by Tools.getFilePathFromUri and uploaded.
		case Config.FROMGALLERYREQUEST:
			if (data != null) {
				Uri uri = data.getData();
				CarmerFilePath = Tools.getFilePathFromUri(uri, this);
				setPicToView(CarmerFilePath);
			}
			break;
		case Config.FROMCAMERAREQUEST:
			Log.i("Shaitu_img", "Carmera" + CarmerFilePath);
			// The capture is uploaded only when the camera reports RESULT_OK and a path was
			// recorded; otherwise the path is cleared so a later result cannot reuse it.
			if (resultCode == RESULT_OK && !CarmerFilePath.equals("")) {
				MyApp.getmInstance().setimage(CarmerFilePath);
				setPicToView(CarmerFilePath);
			} else {
				CarmerFilePath = "";
			}
			break;
		case Config.ADDRESSACTIVITY:
			if (data != null) {
				// The row shows the "info" extra while the server receives "area_id" under
				// city_ids; nothing changes unless both are non-empty.
				String key = "city_ids";
				String info = data.getStringExtra("info");
				String area_id = data.getStringExtra("area_id");
				if (!info.equals("")&&!area_id.equals("")) {
					item15_tv2.setText(info);
					new setUNameThread(key, area_id).start();
				}
				
			}
			
			
			break;

		default:
			break;
		}

	}

	/****
	 * 获取url
	 */
	public String uirtoString(Uri uri) {
		// Reads the MediaStore DATA column of the first row matching the URI; gives null when the
		// query returns no cursor.
		String picPath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			picPath = cursor.getString(column_index);
		}
		return picPath;
	}

	/**
	 * Main-thread handler for avatar uploads: 0 shows the loading dialog unless already visible, 1
	 * draws the uploaded image and closes it. Upload failures go to dataHandle instead.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case 1:
				PhotoBean urls = (PhotoBean) msg.obj;
				if (urls != null) {
					// The big image URL is drawn only when non-empty but is stored in MyApp as the
					// icon URL either way.
					String imgUrl = urls.getBig();
					if (!TextUtils.isEmpty(imgUrl)) {
						imageLoader.displayImage(imgUrl, img_head, options,
								new AnimateFirstDisplayListener());
					}
					MyApp.getmInstance().setIcon_url(imgUrl);
				}
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				break;
			}
		};
	};

	String imgstring;

	// 上传头像图片
	private void setPicToView(final String filePath) {
		// A null path does nothing. The upload runs on its own thread; a caught
		// ClientProtocolException or IOException leaves resultBean null, which is reported as -2.
		if (filePath != null) {
			Log.i("titou_img", "imgURL=" + filePath);
			new Thread() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(0);
					String result;
					ResultBean resultBean = null;
					try {
						result = InterFace.uploadPic(filePath);
						resultBean = ParasJson.getResultPic(result);
					} catch (ClientProtocolException e) {
						result = "1";
						e.printStackTrace();
					} catch (IOException e) {
						result = "2";
						e.printStackTrace();
					}
					if (resultBean != null) {
						if (resultBean.status == 1) {
							PhotoBean urls = ParasJson
									.ParasPhotoUrl(resultBean);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = urls;
							myHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = -1;
							msg.obj = resultBean;
							dataHandle.sendMessage(msg);
						}
					} else {
						dataHandle.sendEmptyMessage(-2);
					}
				};
			}.start();
		}
	}

	/**
	 * Copies each profile field into its row, using an empty string for a null field, except that
	 * a null uname falls back to login and a null sex to the string R.string.screen_tv3.
	 */
	private void setData(DataBean data) {
		String uname = "", real_name = "", mobile = "", sex = "", birthday = "", height = ""
				, weight = ""
				, bwh = ""
				, medium = ""
				, education = ""
				, career = ""
				, income = ""
				, has_house = "";
		if (data.uname==null) {
			uname=data.login;
		}else {
			uname=data.uname;
		}
		item2_tv2.setText(uname);
// The shown name, including the login fallback, is also stored in MyApp.
MyApp.getmInstance().setUname(uname);
		if (data.real_name==null) {
			real_name="";
		}else {
			real_name=data.real_name;
		}
		item3_tv2.setText(real_name);

		if (data.mobile==null) {
			mobile="";
		}else {
			mobile=data.mobile;
		}
		item4_tv2.setText(mobile);

		if (data.sex==null) {
			sex=getResources().getString(R.string.screen_tv3);
		}else {
			sex=data.sex;
		}
		item5_tv2.setText(sex);
		if (data.birthday==null) {
			birthday="";
		}else {
			birthday=data.birthday;
		}
		item6_tv2.setText(birthday);
		if (data.height==null) {
			height="";
		}else {
			height=data.height;
		}
		item7_tv2.setText(height);
		if (data.weight==null) {
			weight="";
		}else {
			weight=data.weight;
		}
		item8_tv2.setText(weight);
		if (data.bwh==null) {
			bwh="";
		}else {
			bwh=data.bwh;
		}	
		item9_tv2.setText(bwh);
		if (data.medium==null) {
			medium="";
		}else {
			medium=data.medium;
		}	
		item10_tv2.setText(medium);
		if (data.education==null) {
			education="";
		}else {
			education=data.education;
		}	
		item11_tv2.setText(education);
		if (data.career==null) {
			career="";
		}else {
			career=data.career;
		}	
		item12_tv2.setText(career);
		if (data.income==null) {
			income="";
		}else {
			income=data.income;
		}	
		item13_tv2.setText(income);
		if (data.has_house==null) {
			has_house="";
		}else {
			has_house=data.has_house;
		}	
		item14_tv2.setText(has_house);
		String location = "";
		if (data.location==null) {
			location="";
		}else {
			location=data.location;
		}	
		item15_tv2.setText(location);
		String hobby = "", food = "", sports = "", music = "", blood = "", mother_school = "", religion = "", looks = "";
		if (data.hobby==null) {
			hobby="";
		}else {
			hobby=data.hobby;
		}
		item16_tv2.setText(hobby);
		if (data.food==null) {
			food="";
		}else {
			food=data.food;
		}
		item17_tv2.setText(food);
		if (data.sports==null) {
			sports="";
		}else {
			sports=data.sports;
		}
		item18_tv2.setText(sports);
		if (data.music==null) {
			music="";
		}else {
			music=data.music;
		}
		item19_tv2.setText(music);
		if (data.blood==null) {
			blood="";
		}else {
			blood=data.blood;
		}
		item20_tv2.setText(blood);	
		if (data.mother_school==null) {
			mother_school="";
		}else {
			mother_school=data.mother_school;
		}
		item21_tv2.setText(mother_school);
		if (data.religion==null) {
			religion="";
		}else {
			religion=data.religion;
		}
		item22_tv2.setText(religion);
		if (data.looks==null) {
			looks="";
		}else {
			looks=data.looks;
		}
		item23_tv2.setText(looks);
		
		// The big avatar is drawn here; a null URL is treated by the loader as empty and shows the
		// noavatar image.
		imageLoader.displayImage(data.avatar_big, img_head, options,
				new AnimateFirstDisplayListener());
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the list of
	 * shown URIs is static and synchronized, so it is shared by every listener instance for as
	 * long as the process lives.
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

	@Override
	public void OnClickOklistener(int year, int month, int day) {
		// Formats the date as year-month-day without zero padding, so 1990, 3, 7 gives "1990-3-7",
		// then shows it and saves it under birthday using the numbers exactly as the dialog passes
		// them.
		item6_tv2.setText(year + "-" + month + "-" + day);
		String key = "birthday";
		String infos = year + "-" + month + "-" + day;
		new setUNameThread(key, infos).start();
	}

}
