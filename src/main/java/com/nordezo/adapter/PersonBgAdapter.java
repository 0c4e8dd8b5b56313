/*
 * Fills a background-picker grid. The first cell is a fixed custom-background image and the
 * remaining cells show downloaded backgrounds, so adapter position n maps to list index n minus
 * one. setData replaces the list and redraws. Each cell is a square one third of the given width.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordezo.bean.PersonBgBean;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class PersonBgAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader imageLoader;
	private ArrayList<PersonBgBean> urls;
	DisplayImageOptions options;
	private int viewWidht;

	public PersonBgAdapter(Context pContext, ArrayList<PersonBgBean> urls,
			ImageLoader imageLoader, int viewWidht) {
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

	public void setData(ArrayList<PersonBgBean> urls) {
		this.urls = urls;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Adds one slot for the fixed first cell: three backgrounds give four cells, and a null
		// list still gives one.
		return urls != null ? urls.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Each call inflates a new cell and does not reuse convertView, so the fixed first cell
		// and the loaded images never share a view.
		holder = new Holder();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_photogv_item, null);
		holder.imgContent = (ImageView) convertView
				.findViewById(R.id.img_content);
		holder.imgContent.setLayoutParams(new RelativeLayout.LayoutParams(viewWidht / 3,
				viewWidht / 3));
		convertView.setTag(holder);
		// Position 0 shows the local custom-background resource and is never looked up in the
		// list, which is why a null list works when that cell is the only one.
		if (position == 0) {
			holder.imgContent.setImageResource(R.drawable.custom_bg);
		} else {
			// Shifts by one to skip the fixed first cell: position 1 reads index 0, the first
			// downloaded background.
			PersonBgBean url = urls.get(position - 1);
			imageLoader.displayImage(url.getAttach(), holder.imgContent);
		}
		return convertView;
	}

	private class Holder {
		ImageView imgContent;
	}
}
