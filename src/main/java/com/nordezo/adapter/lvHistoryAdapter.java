/*
 * Binds a list of member history records to list rows, one row per record. Each row shows the
 * record's user avatar, a female or male background and icon, a voice icon, age, name, intro and a
 * formatted timestamp. Row views are reused through a Holder kept in the view's tag, and setData
 * swaps the whole list and asks the list to redraw. Avatars load through the ImageLoader passed in
 * with shared display options, and fade in only the first time each URL finishes loading.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordezo.bean.DataBean;
import com.nordezo.bean.MemberDataBean;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class lvHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader imageLoader;
	/**
	 * Built once in the constructor and reused for every row: the noavatar drawable covers
	 * loading, empty URI and failure, images are cached in memory and on disc, and corners are
	 * rounded to 10 pixels.
	 */
	DisplayImageOptions options;
	/**
	 * May be null, which getCount treats as an empty list; setData replaces it.
	 */
	private ArrayList<MemberDataBean> history;

	public lvHistoryAdapter(Context pContext,
			ArrayList<MemberDataBean> history, ImageLoader imageLoader) {
		this.mContext = pContext;
		this.imageLoader = imageLoader;
		this.history = history;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar).showImageForEmptyUri(R.drawable.noavatar).showImageOnFail(R.drawable.noavatar)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				// 设置成圆角图片
				.displayer(new RoundedBitmapDisplayer(10))
				.build();

	}

	/**
	 * Stores the given list itself and calls notifyDataSetChanged so the list asks again for
	 * getCount and getView.
	 */
	public void setData(ArrayList<MemberDataBean> historyList) {
		this.history = historyList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int length = 0;
		if (history != null) {
			length = history.size();
		}
		return length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the record; getView reads the list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A fresh row is inflated and its child views are looked up once, then cached in a Holder
		// on the tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.layout_lv_main, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.imgVoice = (ImageView) convertView
					.findViewById(R.id.img_voice);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.llInfo = (LinearLayout) convertView.findViewById(R.id.ll_info);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Each record must have a non-null user, since its fields are read without a check.
		DataBean user = history.get(position).getUser();
		// 加载图片到控件,采用渐变显示
		imageLoader.displayImage(user.avatar_big, holder.imgPic,options, new AnimateFirstDisplayListener());

		// 按性别设置背景和图标
		String female = this.mContext.getResources().getString(
				R.string.screen_tv4);
		// Compares against the localized female string; a missing sex gets the female style, as
		// the grid does, and any other value gets the male style.
		if (user.sex == null || user.sex.equals(female)) {
			holder.llInfo.setBackgroundResource(R.drawable.girl_k_bg);
			holder.imgSex.setImageResource(R.drawable.girl_k);
		} else {
			holder.llInfo.setBackgroundResource(R.drawable.boy_k_bg);
			holder.imgSex.setImageResource(R.drawable.boy_k);
		}
		String voiceUrl = user.voice_profile;
		// The voice icon shows only for a non-null, non-empty URL; setting GONE otherwise clears
		// what a recycled row showed before.
		if (!(voiceUrl == null) && !voiceUrl.equals("")) {
			holder.imgVoice.setVisibility(View.VISIBLE);
		} else {
			holder.imgVoice.setVisibility(View.GONE);
		}

		// 加载名字和年龄
		holder.tvAge.setText(user.old);

		// Falls back to the login only when uname is null; an empty uname is still shown as is.
		String name = null;
		if (user.uname == null) {
			name = user.login;
		} else {
			name = user.uname;
		}
		holder.tvName.setText(name);

		// 加载标签:
		String tag = null;
		// A null intro is replaced by a localized placeholder string.
		if (user.intro == null) {
			tag = this.mContext.getResources().getString(R.string.str_no_intro);
		} else {
			tag = user.intro;
		}
		holder.tvTag.setText(tag);

		// 加载时间:
		String ctime = this.history.get(position).getCtime();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// ctime is a decimal count of seconds, multiplied by 1000 for Date's milliseconds, so "90"
		// becomes 90000 ms; a null or non-numeric value throws NumberFormatException, and the text
		// uses the device's default time zone.
		long lcc_time = Long.valueOf(ctime);
		String date = dateformat.format(new Date(lcc_time * 1000L));
		holder.tvTime.setText(date);

		return convertView;
	}

	private class Holder {
		ImageView imgPic, imgVoice, imgSex;
		TextView tvName, tvAge, tvTag, tvTime;
		LinearLayout llInfo;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every listener of this class shares it for the life of the process; entries
		 * are only ever added here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and the view is assumed to be an ImageView. The first
			// completed load of a URL fades in over 500 ms, while later loads of the same URL,
			// such as when scrolling back, appear at once.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// 是否第一次显示
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
