/*
 * Fills a grid of member cells, each with a square avatar, a sex icon, a voice marker, age and
 * intro text, plus a distance when type is 1. setData swaps in the member list together with the
 * width used to size the avatars, then redraws the grid. Every value a cell shows comes from the
 * MemberDataBean at that position and the DataBean it returns from getUser. Avatars load through
 * the caller's ImageLoader with square corners and fade in on their first display.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 首页用户列表
 */
public class gvContentAdapter extends BaseAdapter {
	private ArrayList<MemberDataBean> memberData;
	private Context mContext;
	private int type; // 0为在线用户，1为附近用户
	DisplayImageOptions options;
	ImageLoader imgLoader;
	/**
	 * Set only by setData and 0 before it; getView derives each avatar's side length from it.
	 */
	int viewWidht;
	int height;

	public gvContentAdapter(Context pContext,
			ArrayList<MemberDataBean> memberData, int type,
			ImageLoader imgLoader) {
		this.mContext = pContext;
		this.imgLoader = imgLoader;
		this.memberData = memberData;
		this.type = type;
		
		// Corner radius 0 keeps avatars square; noavatar stands in while loading, for an empty URI
		// and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar).showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	/**
	 * Width and height are taken only here, so cells are sized from them only after this call; the
	 * list reference is kept as given.
	 */
	public void setData(ArrayList<MemberDataBean> memberData, int height,
			int viewWidht) {
		this.memberData = memberData;
		this.height = height;
		this.viewWidht = viewWidht;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list gives an empty grid instead of throwing.
		return memberData != null ? memberData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers cannot fetch a bean through getItem.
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
		// layout_gv_main and caches the child views in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_gv_main, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.imgVoice = (ImageView) convertView.findViewById(R.id.img_voice);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DataBean userInfo = memberData.get(position).getUser();
		// Three columns share the width minus 10 pixels: a viewWidht of 730 gives (730 - 10) / 3 =
		// 240, so each avatar is 240 by 240.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((viewWidht - 10) / 3,
				(viewWidht - 10) / 3);
		holder.imgPic.setLayoutParams(params);
		String sex;
		// A missing sex is treated as the screen_tv4 string and so selects the girl icon; any
		// other value, including an empty one, shows the boy icon.
		if (userInfo.sex == null) {
			sex = mContext.getResources().getString(R.string.screen_tv4);
		} else {
			sex = userInfo.sex;
		}
		if (sex.equals(mContext.getResources().getString(R.string.screen_tv4))) {
			holder.imgSex.setImageResource(R.drawable.girl);
		} else {
			holder.imgSex.setImageResource(R.drawable.boy);
		}
		String voiceUrl = userInfo.voice_profile;
		// The voice marker shows only for a non-null, non-empty voice_profile; both branches set
		// visibility because cells are recycled.
		if (null != voiceUrl && !voiceUrl.equals("")) {
			holder.imgVoice.setVisibility(View.VISIBLE);
		} else {
			holder.imgVoice.setVisibility(View.GONE);
		}
		holder.tvAge.setText(userInfo.old);
		// Only type 1 shows the distance; otherwise the view is GONE, so it takes no space.
		if (type == 1) {
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.tvDistance.setText(memberData.get(position).getDistance());
		} else {
			holder.tvDistance.setVisibility(View.GONE);
		}
		String strTag = null;
		// A null intro falls back to str_no_intro, while an empty intro is shown as empty.
		if (userInfo.intro == null) {
			strTag = mContext.getResources().getString(R.string.str_no_intro);
		} else {
			strTag = userInfo.intro;
		}
		holder.tvTag.setText(strTag);
		imgLoader.displayImage(userInfo.avatar_big, holder.imgPic, options,
				new AnimateFirstDisplayListener());
		return convertView;
	}

	private class Holder {
		ImageView imgPic;
		ImageView imgSex;
		ImageView imgVoice;
		TextView tvAge;
		TextView tvTag;
		TextView tvDistance;
	}

	/**
	 * 图片动画淡入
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
				// The first completed load of a URI fades in over 500 ms; repeat loads of the same
				// URI show without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
