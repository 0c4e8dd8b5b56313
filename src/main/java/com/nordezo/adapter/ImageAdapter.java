/*
 * Backs an endlessly scrolling ad banner. While at least one GalleryBean is loaded, the adapter
 * claims Integer.MAX_VALUE positions and maps each one to an ad by position modulo list size.
 * setData replaces the list and redraws. Each page is inflated from item_gallery_ids and filled
 * through the global ImageLoader.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordezo.bean.GalleryBean;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 广告栏的图片。广告栏一直向右翻，位置对广告个数取余，
 * 所以有广告时 getCount 是 Integer.MAX_VALUE，没有时是 0。
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty rather than null, so getCount returns 0 before the first setData.
	 */
	private ArrayList<GalleryBean> galleryList = new ArrayList<GalleryBean>();
	private DisplayImageOptions options;

	public ImageAdapter(Context context) {
		this.mContext = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_show_default)
				.showImageForEmptyUri(R.drawable.pic_show_default)
				.showImageOnFail(R.drawable.pic_show_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public void setData(ArrayList<GalleryBean> galleryList) {
		this.galleryList = galleryList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (galleryList == null || galleryList.size() == 0) {
			return 0;
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With three ads, position 7 maps to 7 % 3 = 1, the second ad. This lookup needs a
		// non-empty list; with an empty or null list getCount reports 0, so no position exists to
		// ask for.
		return galleryList.get(position % galleryList.size());
	}

	@Override
	public long getItemId(int position) {
		// Returns the raw position, not the ad index, so ids stay distinct across repeated laps.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_gallery_ids, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.gallery_image);
		GalleryBean item = galleryList.get(position % galleryList.size());
		ImageLoader.getInstance().displayImage(item.getAdvert_image(), img, options);
		return convertView;
	}
}
