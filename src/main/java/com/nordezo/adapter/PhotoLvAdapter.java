/*
 * Lists photo groups, one row per group, each with a date label above a non-scrolling grid of that
 * group's thumbnails. Every bind gives the row's grid a new PhotoGvAdapter over the group's photos
 * and a click listener that holds the row position. A thumbnail tap therefore reaches the caller's
 * callback as a pair of row index and photo index.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.bean.PhotoListBean;
import com.nordezo.widget.NoScrollGridView;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoLvAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PhotoListBean> photoLists;
	private onItemClick onCallBack;
	private ImageLoader imageLoader;
	private int viewWidht;

	public PhotoLvAdapter(Context pContext,
			ArrayList<PhotoListBean> photoLists, onItemClick onItemClick,
			ImageLoader imageLoader, int viewWidht) {
		mContext = pContext;
		onCallBack = onItemClick;
		this.photoLists = photoLists;
		this.imageLoader = imageLoader;
		this.viewWidht = viewWidht;
	}

	@Override
	public int getCount() {
		// Gives the list size; the list must not be null, because its size is read before the
		// comparison.
		return photoLists.size() != 0 ? photoLists.size() : 0;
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
					R.layout.layout_photolv_item, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.gvPhoto = (NoScrollGridView) convertView
					.findViewById(R.id.gv_photo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PhotoListBean item = photoLists.get(position);
		holder.tvTime.setText(item.getDate());
		// A new grid adapter is built on every bind because a reused row has to show the photos of
		// its new group. The cell size comes from the same width given to this adapter.
		holder.gvPhoto.setAdapter(new PhotoGvAdapter(mContext, item.getPhotos(),imageLoader,viewWidht));
		// The listener is replaced on each bind so that clicks report the row's current position,
		// not the position the view was created for.
		holder.gvPhoto.setOnItemClickListener(new ongvItem(position));
		return convertView;
	}

	private class Holder {
		TextView tvTime;
		NoScrollGridView gvPhoto;
	}

	private class ongvItem implements AdapterView.OnItemClickListener {
		int position;

		public ongvItem(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int photoPosition, long id) {
			// The grid's own position is the photo index within the group, e.g. the third
			// thumbnail in the second row reports (1, 2).
			onCallBack.onGvItemClick(position, photoPosition);
		}
	}

	public interface onItemClick {
		void onGvItemClick(int position, int photoPosition);
	}
}
