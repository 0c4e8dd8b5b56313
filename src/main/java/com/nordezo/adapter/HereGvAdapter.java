/*
 * Shows a strip of square member avatars, one ImageView per DataBean, loaded asynchronously by the
 * ImageLoader passed in. Every cell is size by size pixels. The display options are built once,
 * with one placeholder for loading, empty URLs and failures, and with rounded corners.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordezo.bean.DataBean;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * VIP 会员头像条：一行，每个会员一格，每格 size x size 像素
 */
public class HereGvAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DataBean> vips;
	/**
	 * Edge length in pixels of each cell; it is applied only when a new ImageView is created.
	 */
	private int size;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HereGvAdapter(Context context, ArrayList<DataBean> vips, int size,
			ImageLoader imageLoader) {
		this.mContext = context;
		this.vips = vips;
		this.size = size;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	@Override
	public int getCount() {
		return vips == null ? 0 : vips.size();
	}

	@Override
	public Object getItem(int position) {
		return vips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		// No inflation is needed, because a recycled cell is the ImageView itself and keeps the
		// layout params and scale type it got when first created.
		if (convertView == null) {
			img = new ImageView(mContext);
			img.setLayoutParams(new AbsListView.LayoutParams(size, size));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			img = (ImageView) convertView;
		}
		// The loading placeholder is shown first, so a recycled cell does not keep the previous
		// member's picture while the new one loads.
		imageLoader.displayImage(vips.get(position).avatar_middle, img, options);
		return img;
	}
}
