/*
 * Shows a grid of gifts whose content and click behaviour depend on the type fixed at
 * construction. Type 1 lists gifts by name and price, with each cell forced to the given height.
 * Type 2 shows the friend's username under a fixed caption and reports taps on both the picture
 * and the content area. Any other type does the same but reports only picture taps. Taps reach the
 * SendListener as positions, and gift thumbnails load through the caller's ImageLoader and fade in
 * on their first display.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordezo.bean.GiftInfoBean;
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

/**
 * 礼物adapter
 */
public class gvGiftAdapter extends BaseAdapter {
	ArrayList<GiftInfoBean> giftinfos;
	private Context mContext;
	DisplayImageOptions options;
	ImageLoader imgLoader;
	SendListener callback;
	/**
	 * Both are set only in the constructor; height is applied only when type is 1.
	 */
	int type, height;

	public gvGiftAdapter(Context pContext, ArrayList<GiftInfoBean> giftinfos,
			int height, int type, ImageLoader imgLoader, SendListener callback) {
		this.mContext = pContext;
		this.giftinfos = giftinfos;
		this.height = height;
		this.type = type;
		this.imgLoader = imgLoader;
		this.callback = callback;
		// The default_giving placeholder covers loading, an empty URI and failure; radius 0 leaves
		// thumbnails square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_giving)
				.showImageForEmptyUri(R.drawable.default_giving)
				.showImageOnFail(R.drawable.default_giving)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public int getCount() {
		// A null list gives an empty grid.
		return giftinfos != null ? giftinfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null; callers map positions to gifts through their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Reuses a recycled cell and its Holder when given one; otherwise it inflates
		// layout_f_gv_gift and caches its child views in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_f_gv_gift, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_giftname);
			holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GiftInfoBean giftInfo = giftinfos.get(position);
		// Only this branch sets the cell's layout params: the width follows the content and the
		// height is the constructor value, so 200 gives cells 200 pixels tall.
		if (type == 1) {
			android.widget.AbsListView.LayoutParams params =
					new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height);
			convertView.setLayoutParams(params);
			Log.i("gridView_height", height+"");
			holder.tvName.setText(giftInfo.getGift_name());
			// The price is joined straight to the str_gold text, so a price of 50 shows as 50
			// followed by that text with no separator.
			holder.tvContent.setText(giftInfo.getGift_price() + mContext.getResources()
					.getString(R.string.str_gold));
			imgLoader.displayImage(giftInfo.getThumb(), holder.imgPic, options,
					new AnimateFirstDisplayListener());
		} else if(type == 2){
			holder.tvName.setText(mContext.getResources()
					.getString(R.string.gift_to_friend));
			holder.tvContent.setText(giftInfo.getFid_username());
			imgLoader.displayImage(giftInfo.getThumb(), holder.imgPic, options,
					new AnimateFirstDisplayListener());
			// Listeners are rebuilt on every bind, so each one reports the position now shown even
			// when the cell view was recycled.
			holder.rl_content.setOnClickListener(new LookDataListener(position));
			holder.imgPic.setOnClickListener(new SendClickListener(position));
		} else {
			holder.tvName.setText(mContext.getResources()
					.getString(R.string.gift_to_friend));
			holder.tvContent.setText(giftInfo.getFid_username());
			imgLoader.displayImage(giftInfo.getThumb(), holder.imgPic, options,
					new AnimateFirstDisplayListener());
			// With no listener set on rl_content, only the picture reports taps in this mode.
			holder.imgPic.setOnClickListener(new SendClickListener(position));
		}
		return convertView;
	}

	private class Holder {
		ImageView imgPic;
		TextView tvName;
		TextView tvContent;
		RelativeLayout rl_content;
	}

	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by all instances of this adapter; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 500 ms; later loads of it
				// appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Implemented by the caller; both methods receive the adapter position of the tapped cell.
	 */
	public interface SendListener {
		void sendClickListener(int position);
		
		void lookDataListener(int position);
	}

	/**
	 * 赠送给朋友
	 */
	private class SendClickListener implements android.view.View.OnClickListener {

		int position;

		public SendClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Forwards the position captured when this listener was created.
			callback.sendClickListener(position);
		}

	}
	
	/**
	 * 查看朋友详情
	 */
	private class LookDataListener implements android.view.View.OnClickListener {

		int position;

		public LookDataListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Forwards the captured position, so the caller can open that friend's details.
			callback.lookDataListener(position);
		}

	}
}
