/*
 * Lists apps, each with a logo, title, download count, brief and an action button. On each bind
 * getView asks MyApp whether the app's package is installed. It styles the button green with the
 * enter text or blue with the download text, and writes the result to the bean with setInstall, so
 * the bean's flag reflects the last time its row was drawn. Button taps are passed on as the row
 * position to the appOnclickListener given to the constructor. Logos load through the shared
 * ImageLoader with a placeholder while loading, for an empty URI and on failure, and fade in only
 * the first time each URI is shown.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.bean.ApplicationBean;
import com.nordezo.config.MyApp;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ApplicationAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ApplicationBean> appLists;
	private ImageLoader imageLoader;
	/**
	 * Built once in the constructor and reused for every row: the image is cached in memory and on
	 * disc, and it is displayed with a corner radius of 0.
	 */
	private DisplayImageOptions options;
	private appOnclickListener listener;

	public ApplicationAdapter(Context context,
			ArrayList<ApplicationBean> appLists, ImageLoader imageLoader, appOnclickListener listener) {
		super();
		this.context = context;
		this.appLists = appLists;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.noavatar)
		.showImageForEmptyUri(R.drawable.noavatar)
		.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)).build();
		
		
	}

	@Override
	public int getCount() {
		return appLists.size();
	}

	@Override
	public ApplicationBean getItem(int position) {
		return appLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_app_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.img_pic);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_num);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.btnDownload = (Button) convertView
					.findViewById(R.id.btn_download);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ApplicationBean app = appLists.get(position);
		imageLoader.displayImage(
				app.getLogo(), viewHolder.imgPic, options,
				new AnimateFirstDisplayListener());
		
		viewHolder.tvTitle.setText(app.getTitle());
		// The number is joined directly to the suffix string, so a count of 120 shows as "120"
		// followed by the download-count text.
		viewHolder.tvNum.setText(app.getNum()
				+ context.getResources().getString(R.string.str_download_num));
		viewHolder.tvContent.setText(app.getBrief());
		
		// The install state is checked again on every bind rather than cached, so it follows
		// installs or removals the next time the row is drawn.
		boolean isInstall = MyApp.getmInstance().isInstalled(app.getPack_name());
		if(isInstall) {
			viewHolder.btnDownload.setBackgroundResource(R.drawable.selector_btn_green);
			viewHolder.btnDownload.setText(context.getResources().getString(R.string.str_come_in));
			app.setInstall(true);
		} else {
			viewHolder.btnDownload.setText(context.getResources().getString(R.string.str_download));
			viewHolder.btnDownload.setBackgroundResource(R.drawable.selector_btn_blue);
			app.setInstall(false);
		}
		
		// A new listener is attached on every bind, so a recycled button reports the position it
		// currently shows, not the one it was created for.
		viewHolder.btnDownload.setOnClickListener(new myOnClickListener(position));

		return convertView;
	}

	class ViewHolder {
		ImageView imgPic;
		TextView tvTitle;
		TextView tvNum;
		TextView tvContent;
		Button btnDownload;
	}

	private class myOnClickListener implements android.view.View.OnClickListener {

		int position;

		public myOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			listener.appOnClick(position);
		}

	}
	
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

/**
 * Static, so it is shared by every listener instance in the process, and entries are never removed
 * here. Each URI therefore fades in once and appears instantly after that. The synchronized
 * wrapper serializes the contains and add calls.
 */
static final List<String> displayedImages;

static {
displayedImages = Collections
.synchronizedList(new LinkedList<String>());
}

@Override
public void onLoadingComplete(String imageUri, View view,
	Bitmap loadedImage) {
// A null bitmap skips the animation and leaves the URI unrecorded, so a later successful load can
// still fade in.
if (loadedImage != null) {
ImageView imageView = (ImageView) view;
boolean firstDisplay = !displayedImages.contains(imageUri);
if (firstDisplay) {
	// The fade lasts 500 ms.
	FadeInBitmapDisplayer.animate(imageView, 500);
	displayedImages.add(imageUri);
		}
	}
	}

	}


/**
 * Implemented by the screen that owns the list; it receives the tapped row's position, which is an
 * index into the list passed to the constructor.
 */
public interface appOnclickListener {
	// 按钮点击回调
			void appOnClick(int position);
}

}
