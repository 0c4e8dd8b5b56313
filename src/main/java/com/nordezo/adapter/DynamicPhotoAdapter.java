/*
 * Shows a read-only grid of photo URLs, one square tile per array entry, loaded through the given
 * ImageLoader with its default options; the delete button in the tile layout is always hidden.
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

import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的动态和朋友动态图片adapter
 *
 */
public class DynamicPhotoAdapter extends BaseAdapter {
	private Context context;
	private String[] photos;
	private LayoutInflater inflater;
	/**
	 * Width the grid can use; each tile is a third of it, so 900 px gives 300 px squares.
	 */
	private int viewWidht;
	ImageLoader imageLoader;

	public DynamicPhotoAdapter(Context context, String[] photos, int viewWidht,
			ImageLoader imageLoader) {
		this.context = context;
		this.photos = photos;
		this.viewWidht = viewWidht;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	public void setData(String[] photos) {
		this.photos = photos;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// One tile per URL; an empty array gives an empty grid.
		return photos.length;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_photogv_item, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.img_content);
			// Tile size is set only when a view is inflated; recycled tiles keep it.
			viewHolder.img.setLayoutParams(new RelativeLayout.LayoutParams(
					viewWidht / 3, viewWidht / 3));
			viewHolder.iBtn = (ImageButton) convertView
					.findViewById(R.id.ibtn_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		String url = photos[position];
		imageLoader.displayImage(url, viewHolder.img);
		// Hidden on every bind because the shared tile layout carries a delete button.
		viewHolder.iBtn.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageButton iBtn;
	}

}
