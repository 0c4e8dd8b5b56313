/*
 * Backs the photo grid used while composing a post: position 0 is always a fixed add tile, and
 * each later position shows one chosen photo with a delete button. Grid positions are shifted by
 * one against the photos list, so getView reads photos.get(position - 1) and the delete callback
 * receives that list index, not the grid position.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class EditDynamicPhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> photos;
	private LayoutInflater inflater;
	/**
	 * Each tile is a quarter of this width, so 720 px gives 180 px squares.
	 */
	private int viewWidht;
	DisplayImageOptions options;
	onDelClickListener listener;
	private ImageLoader imageLoader;

	public EditDynamicPhotoAdapter(Context context, ArrayList<String> photos,
			int viewWidht, ImageLoader imageLoader, onDelClickListener listener) {
		this.context = context;
		this.photos = photos;
		this.viewWidht = viewWidht;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.listener = listener;
		// Shared by all photo tiles: the noavatar drawable shows while loading, for an empty URI
		// and on failure, and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	};
	/**
	 * Stores the given list by reference and redraws; the add tile stays at position 0.
	 */
	public void setData(ArrayList<String> photos)
	{
		this.photos=photos;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// One extra slot for the add tile, so an empty list still gives a count of 1.
		return photos.size()+1;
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
			viewHolder.img.setLayoutParams(new RelativeLayout.LayoutParams(
					viewWidht / 4, viewWidht / 4));
			viewHolder.iBtn = (ImageButton) convertView
					.findViewById(R.id.ibtn_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Recycled views can come from either kind of tile, so both branches set the image and the
		// button's visibility. With two photos the count is 3, and position 2 shows photos.get(1)
		// and its delete reports 1.
		if (position == 0) {
			viewHolder.img.setImageResource(R.drawable.issue_pic);
			viewHolder.iBtn.setVisibility(View.GONE);
		} else {
			String photo = photos.get(position-1);
			imageLoader.displayImage(photo,
					viewHolder.img, options, new AnimateFirstDisplayListener());
			viewHolder.iBtn.setVisibility(View.VISIBLE);
			viewHolder.iBtn.setOnClickListener(new onClickDel(position-1));
		}

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageButton iBtn;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so URIs seen by any instance are shared; a URI fades in only on its first
		 * successful load.
		 */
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

	private class onClickDel implements OnClickListener {
		int position;

		public onClickDel(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// position is already the index into photos, shifted back by one from the grid
			// position.
			listener.onDelClick(position);
		}

	}

	public interface onDelClickListener {
		/**
		 * Receives the photos index whose delete button was tapped.
		 */
		public void onDelClick(int position);
	}
}
