/*
 * Binds private-message conversation summaries to chat list rows. Each row shows the other
 * member's name, a preview of the last content, the avatar, the time and an unread badge. Voice
 * and image content are shown as localized labels, and any other text has emoticon codes turned
 * into images. Rows reuse views through a Holder on the tag, and setData swaps the list and
 * redraws.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.bean.MemberDataBean;
import com.nordezo.biaoqing.ExpressionUtil;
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

//会员私信消息adapter(聊天列表)

public class lvMessageAdapter extends BaseAdapter {
	/**
	 * May be null, which getCount reports as zero rows.
	 */
	private ArrayList<MemberDataBean> memberData;
	private Context mContext;

	public lvMessageAdapter(Context pContext,
			ArrayList<MemberDataBean> memberData, ImageLoader imageLoader) {
		this.mContext = pContext;
		this.memberData = memberData;
		this.imgLoader = imageLoader;
		// Same placeholders and caching as the history list, but a corner radius of 0 leaves
		// avatars square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

	}

	public void setData(ArrayList<MemberDataBean> memberData) {
		this.memberData = memberData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return memberData != null ? memberData.size() : 0;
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
		// 对listView优化
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_f_lv_message, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.tvBadge = (TextView) convertView.findViewById(R.id.tv_badge);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MemberDataBean menber = memberData.get(position);

		// 加载昵称:
		if (menber.getUser() != null) {
			// A missing user gives a blank name; otherwise uname is used, with login as the
			// fallback only when uname is null.
			String menber_name = menber.getUser().uname == null ? menber
					.getUser().login : menber.getUser().uname;
			holder.tvName.setText(menber_name);
		} else {
			holder.tvName.setText("");
		}

		// 加载内容,语音和图片只显示提示文字:
		String content = menber.getContent();
		// Content must be non-null. The voice check runs first, so text containing both ".amr" and
		// ".jpg" shows the voice label; all matches are case-sensitive substrings, so ".PNG" falls
		// through to text.
		if (content.contains(".amr")) {
			holder.tvContent.setText(mContext.getResources().getString(
					R.string.send_voice));
		} else {
			if (menber.getContent().contains(".jpg")
					|| menber.getContent().contains(".png")
					|| menber.getContent().contains(".gif")
					|| menber.getContent().contains(".jpeg")) {
				holder.tvContent.setText(mContext.getResources().getString(
						R.string.send_photo));
			} else {
				// Matches f000 to f099 and f100 to f107, for example the f012 in "hi f012". If
				// ExpressionUtil throws, the trace is printed and the row keeps its previous text.
				String regexString = "f0[0-9]{2}|f10[0-7]";
				// 把表情编码变为表情
				try {
					SpannableString spannableString = ExpressionUtil
							.getExpressionString(mContext, content,
									regexString);
					holder.tvContent.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 加载图片到控件
		String avatar = menber.getUser() != null ? menber.getUser().avatar_big : null;
		// With no user the URI is null, so the empty-URI option shows noavatar.
		imgLoader.displayImage(avatar, holder.imgPic,
				options, new AnimateFirstDisplayListener());

		// 加载时间:
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// ctime holds seconds, so it is scaled by 1000; parseLong throws on null or non-numeric
		// input.
		String date = dateformat
				.format(new Date(Long.parseLong(menber.getCtime()) * 1000L));
		holder.tvDate.setText(date);

		// 加载未读提示

		holder.tvBadge.setVisibility(View.GONE);

		// The badge is hidden just before this so that recycled rows reset. It reappears only for
		// a non-null count other than the exact string "0", so "3" shows 3 while "00" would still
		// show.
		String mseeage_cnt = menber.getUnreaded_cnt();
		if (!(mseeage_cnt == null) && !mseeage_cnt.equals("0")) {
			holder.tvBadge.setVisibility(View.VISIBLE);
			holder.tvBadge.setText(mseeage_cnt);
		}

		return convertView;
	}

	/**
	 * Declared down here but assigned in the constructor, before any getView call.
	 */
	ImageLoader imgLoader;
	DisplayImageOptions options;

	private class Holder {
		ImageView imgPic;
		TextView tvName, tvDate, tvContent, tvBadge;
	}

	// 加载图片
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Separate from the list in the history adapter's listener, so a URL already faded in
		 * there still fades the first time here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
