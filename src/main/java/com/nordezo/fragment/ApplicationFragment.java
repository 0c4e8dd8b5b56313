/*
 * Lists recommended apps under a header image; tapping an app's button opens it if installed, else
 * views its download link. onCreateView adds the header, sets up the shared image loader and
 * starts a thread that posts code 0 to show the loading dialog, then fetches the ad and the app
 * list. Its messages drive the handler: -11 hides the header image, 1 carries the parsed list, -1
 * and -2 report a failed or absent list. On code 1 the handler builds a new ApplicationAdapter
 * with the image loader and an appClick callback. That callback later reads the tapped
 * ApplicationBean back from the adapter.
 */
package com.nordezo.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordezo.adapter.ApplicationAdapter;
import com.nordezo.bean.ApplicationBean;
import com.nordezo.bean.ResultBean;
import com.nordezo.config.MyApp;
import com.nordezo.inter.InterFace;
import com.nordezo.inter.ParasJson;
import com.nordezo.widget.LoadingDialog;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

/**
 * 描述：应用推荐
 *
 */
public class ApplicationFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View headView;
	private ListView lvApp;
	private ApplicationAdapter appAdapter;
	private ImageView imgApp;
	private LoadingDialog loadDialog;
	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment; every
	 * view change from the worker thread goes through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A fragment left before the answer came has no activity left to show it in.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case 1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<ApplicationBean> appLists = (ArrayList<ApplicationBean>) msg.obj;
				// 更新UI
				appAdapter = new ApplicationAdapter(getActivity(), appLists,
						imageLoader, new appClick());
				lvApp.setAdapter(appAdapter);
				break;
			case -2:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// Only the no-answer case (-2) shows a toast; a non-1 status (-1) just closes the
				// dialog.
				MyApp.getmInstance().ShowToast(
						getActivity().getResources().getString(
								R.string.no_faile));
				break;
			case -1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				break;
			case -11:
				//没有取到图片
				imgApp.setVisibility(View.GONE);
				break;
			case 11://取到图片
				imgApp.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_application, null);

		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_application_top, null);
		imgApp = (ImageView) headView.findViewById(R.id.image_bg);
		lvApp = (ListView) view.findViewById(R.id.lv_app);
		// Added before any adapter is set, which older ListView versions require for header views.
		lvApp.addHeaderView(headView);

		// 初始化图片加载器
		imageLoader = initImageLoader(getActivity(), imageLoader, "test");
		// 初始化加载框
		loadDialog = new LoadingDialog(getActivity());

		imgApp.setOnClickListener(this);
		lvApp.setOnItemClickListener(this);

		new getAppListThread().start();
		return view;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private class appClick implements ApplicationAdapter.appOnclickListener {
		public void appOnClick(int position) {
			ApplicationBean app = appAdapter.getItem(position);
			// The bean's install flag picks the branch: launch by package name, or view the
			// download URL.
			boolean isInstall = app.isInstall();
			if (isInstall) {
				openApp(app.getPack_name());
			} else {
				downLoad(app.getDown_url());
			}
		}
	}

	public ImageLoader initImageLoader(Context context,
			ImageLoader imageLoader, String dirName) {
		// ImageLoader is a process-wide singleton; if something already initialised it, it is
		// destroyed and re-initialised, so every other user of the singleton also gets this
		// configuration.
		imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(initImageLoaderConfig(context, dirName));
		return imageLoader;
	}

	private ImageLoaderConfiguration initImageLoaderConfig(Context context,
			String dirName) {
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(dirName)))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
	}

	/**
	 * Takes one eighth of the app's memory class, in megabytes, as bytes. For example, 64 becomes
	 * 8 MB (8,388,608 bytes); integer division makes 20 become 2 MB. Versions before Eclair use a
	 * fixed 2 MB.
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

	// 打开app
	private void openApp(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		startActivity(intent);
	}

	// 下载app
	private void downLoad(String url) {
		// An ACTION_VIEW intent with the URL lets the system choose whatever app handles that
		// link, such as a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	// 请求app列表
	private class getAppListThread extends Thread {
		@Override
		public void run() {
			// 开始获取数据
			handler.sendEmptyMessage(0);
			// The two requests run one after the other, so the list arrives only after the ad call
			// returns.
			ResultBean adResult = InterFace.getAd();// 广告图
			ResultBean appRecResult = InterFace.getAppRecList();// app列表
			// 没有广告图时隐藏
			if (adResult != null && adResult.status != 1) {
				handler.sendEmptyMessage(-11);
			}
			if (appRecResult != null) {
				// Status 1 means the list parsed from the result is sent with code 1; any other
				// status ends with code -1.
				if (appRecResult.status == 1) {
					// 解析json数据
					ArrayList<ApplicationBean> appList = ParasJson
							.ParaAppList(appRecResult);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = appList;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = appRecResult.message;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-2);
			}
		}
	}

}
