/*
 * Shows at most eight photo thumbnails of one group in a grid, each cell a square one quarter of
 * the given width, reusing cells through a holder kept in the view tag. A null list gives an empty
 * grid.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordezo.bean.PhotoUrlBean;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class PhotoGvAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PhotoUrlBean> urls;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private int viewWidht;

	public PhotoGvAdapter(Context pContext, ArrayList<PhotoUrlBean> urls,
			ImageLoader imageLoader,int viewWidht) {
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
	}

	@Override
	public int getCount() {
		// Caps the cell count at eight: a list of twelve photos shows its first eight, a list of
		// five shows all five, and a null list shows none.
		return urls != null ? (urls.size() <= 8 ? urls.size() : 8) : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			holder.imgContent = (ImageView) convertView
					.findViewById(R.id.img_content);
			// The size is set once, at first inflation, using integer division: a width of 1000
			// gives 250 by 250 cells. Reused cells keep that size.
			holder.imgContent.setLayoutParams(new RelativeLayout.LayoutParams(viewWidht / 4,
					viewWidht / 4));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Positions stay below the capped count, so this lookup never reaches past the end of the
		// list.
		PhotoUrlBean url = urls.get(position);
		// displayImage loads the thumbnail asynchronously through the caller's loader and sets it
		// on the cell when it is ready.
		imageLoader.displayImage(url.getThumb_url(), holder.imgContent);
		return convertView;
	}

	private class Holder {
		ImageView imgContent;
	}
}
