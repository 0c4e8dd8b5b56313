/*
 * Fills a list of members, each row with a rounded avatar, a sex-coloured info area and icon, age,
 * name and intro, a voice marker, and a distance when type is 1. setData swaps in a new member
 * list and redraws the list. Every shown value comes from the MemberDataBean at that position and
 * the DataBean it returns from getUser. Avatars load through the caller's ImageLoader and fade in
 * on their first display.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页列表
 */
public class lvContentAdapter extends BaseAdapter {
	private ArrayList<MemberDataBean> memberData;
	private Context mContext;
	private int type; // 0为在线用户，1为附近用户
	DisplayImageOptions options;
	/**
	 * Supplied by the caller; only the options below are built here.
	 */
	private ImageLoader imageLoader;

	public lvContentAdapter(Context pContext,
			ArrayList<MemberDataBean> memberData, int type,
			ImageLoader imageLoader) {
		this.mContext = pContext;
		this.imageLoader = imageLoader;
		this.memberData = memberData;
		this.type = type;
		// Radius 50 rounds avatar corners far more than the grid's square cells; noavatar covers
		// loading, an empty URI and failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar).showImageOnFail(R.drawable.noavatar)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(50)).build();
	}

	/**
	 * Keeps the list reference as given; a null list makes getCount report 0.
	 */
	public void setData(ArrayList<MemberDataBean> memberData) {
		this.memberData = memberData;
		notifyDataSetChanged();
	}

	public int getCount() {
		return memberData != null ? memberData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null; callers look members up in their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Recycled rows keep their Holder in the view tag, while new rows inflate layout_lv_main.
		if (null == convertView) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_lv_main, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.imgVoice = (ImageView) convertView.findViewById(R.id.img_voice);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.llInfo = (LinearLayout) convertView.findViewById(R.id.ll_info);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every Holder view is set on each path below, so no value from a recycled row survives
		// into the new one.
		DataBean userInfo = memberData.get(position).getUser();
		imageLoader.displayImage(userInfo.avatar_big, holder.imgPic, options,
				new AnimateFirstDisplayListener());
		// A missing sex or an exact match with screen_tv4 selects the girl background and icon, as
		// the grid does. Every other value selects the boy pair, and the two are always set together.
		if (userInfo.sex == null || userInfo.sex.equals(mContext.getResources().getString(
				R.string.screen_tv4))) {
			holder.llInfo.setBackgroundResource(R.drawable.girl_k_bg);
			holder.imgSex.setImageResource(R.drawable.girl_k);
		} else {
			holder.llInfo.setBackgroundResource(R.drawable.boy_k_bg);
			holder.imgSex.setImageResource(R.drawable.boy_k);
		}
		holder.tvAge.setText(userInfo.old);
		// Only type 1 shows the distance; in other types GONE frees its space.
		if (type == 1) {
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.tvDistance.setText(memberData.get(position).getDistance());
		} else {
			holder.tvDistance.setVisibility(View.GONE);
		}
		String voiceUrl = userInfo.voice_profile;
		// The voice marker shows only for a non-null, non-empty voice_profile.
		if (null != voiceUrl && !voiceUrl.equals("")) {
			holder.imgVoice.setVisibility(View.VISIBLE);
		} else {
			holder.imgVoice.setVisibility(View.GONE);
		}
		String strName = null;
		// A null uname falls back to login; an empty uname is shown as it is.
		if (userInfo.uname == null) {
			strName = userInfo.login;
		} else {
			strName = userInfo.uname;
		}
		holder.tvName.setText(strName);
		String strTag = null;
		// A null intro shows str_no_intro instead; an empty one is shown as empty.
		if (userInfo.intro == null) {
			strTag = mContext.getResources().getString(R.string.str_no_intro);
		} else {
			strTag = userInfo.intro;
		}
		holder.tvTag.setText(strTag);
		return convertView;
	}

	private class Holder {
		ImageView imgPic;
		ImageView imgSex;
		ImageView imgVoice;
		TextView tvAge;
		TextView tvTag;
		TextView tvName;
		TextView tvDistance;
		LinearLayout llInfo;
	}

	/**
	 * 图片动画淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and only ever appended to, so one list serves all instances of this adapter.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of each URI fades in over 500 ms; later binds of
				// the same avatar appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
