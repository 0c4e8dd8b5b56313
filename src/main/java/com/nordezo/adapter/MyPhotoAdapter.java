/*
 * Shows photo thumbnails in a grid, each cell a square one third of the given width, with a delete
 * button that appears only in edit mode. setType switches between the two modes and setData
 * replaces the photo list, and each of them redraws the grid. A delete tap leaves the list
 * unchanged and only reports the cell's position to the listener given at construction, which is
 * left to remove the photo and pass back a new list.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordezo.bean.PhotoUrlBean;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class MyPhotoAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader imageLoader;
	private ArrayList<PhotoUrlBean> urls;
	/**
	 * Starts in browse mode; only the value 0 shows delete buttons, and any other value hides
	 * them.
	 */
	int type = 1;// 0编辑 1浏览
	DisplayImageOptions options;
	private int viewWidht;
	onDelectClick listener;

	public MyPhotoAdapter(Context pContext, ArrayList<PhotoUrlBean> urls,
			ImageLoader imageLoader, int viewWidht, onDelectClick listener) {
		mContext = pContext;
		this.urls = urls;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		this.viewWidht = viewWidht;
		this.listener = listener;
	}

	public void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<PhotoUrlBean> urls) {
		this.urls = urls;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_photogv_item, null);
			holder.ibtnDel = (ImageButton) convertView
					.findViewById(R.id.ibtn_del);
			holder.imgContent = (ImageView) convertView
					.findViewById(R.id.img_content);
			// The size is set once, when the cell is first inflated, using integer division: a
			// width of 1080 gives 360 by 360 cells. Reused cells keep that size.
			holder.imgContent.setLayoutParams(new RelativeLayout.LayoutParams(viewWidht / 3,
					viewWidht / 3));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PhotoUrlBean url = urls.get(position);
		// The thumbnail URL is what is loaded, through the loader the caller supplied.
		imageLoader.displayImage(url.getThumb_url(), holder.imgContent);
		if (type == 0) {
			holder.ibtnDel.setVisibility(View.VISIBLE);
			// A fresh listener holding this position is set on each bind, so a reused cell reports
			// its current position rather than the one it was first built for.
			holder.ibtnDel.setOnClickListener(new onDelClickListener(position));
		} else {
			// Hiding here matters for reused cells that were last drawn in edit mode.
			holder.ibtnDel.setVisibility(View.GONE);
		}
		return convertView;

	}

	private class Holder {
		ImageView imgContent;
		ImageButton ibtnDel;
	}

	private class onDelClickListener implements View.OnClickListener {
		int position;

		public onDelClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			listener.onDelClick(position);
		}

	}

	/**
	 * Callback for delete taps; it receives the index into the current photo list.
	 */
	public interface onDelectClick {
		void onDelClick(int position);
	}
}
