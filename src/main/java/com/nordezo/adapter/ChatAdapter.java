/*
 * Shows a chat history, using a right-hand layout for your own messages and a left-hand one for
 * the friend's. The own avatar comes from MyApp and the friend's avatar from the URL given to the
 * constructor. Each row is classified by its content and message type. Voice messages show a voice
 * icon and space-padded duration text. Image messages load into a picture view. Any other content
 * is shown as the SpannableString that ExpressionUtil builds. A timestamp appears on the first row
 * and whenever a message comes more than five minutes after the one before it. Taps go back
 * through onPlayListener, and setData swaps in a new list and redraws.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordezo.bean.ChatBean;
import com.nordezo.biaoqing.ExpressionUtil;
import com.nordezo.config.Config;
import com.nordezo.config.MyApp;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

//聊天记录adapter
public class ChatAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ChatBean> mList;
	ImageLoader imgLoader;
	DisplayImageOptions options;
	private onPlayListener onplayListener;
	private String f_url; // 好友头像
	/**
	 * Message dates are stored as text and must follow this pattern to be compared; a string that
	 * fails to parse is caught and printed.
	 */
	private SimpleDateFormat dateformat;

	public ChatAdapter(Context mContext, ArrayList<ChatBean> mList,
			String f_url, ImageLoader imgLoader, onPlayListener onplayListener) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.f_url = f_url;
		this.imgLoader = imgLoader;
		dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		this.onplayListener = onplayListener;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show up
	 * after the next redraw.
	 */
	public void setData(ArrayList<ChatBean> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		ChatBean item = (ChatBean) getItem(position);
		// isSelf == 1 (own message) gives type 1, drawn on the right with the own avatar; anything
		// else gives type 0. With getViewTypeCount returning 2, a recycled view is only reused for
		// the same type, so the left and right layouts never mix.
		return item.getIsSelf() == 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mList.size() != 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Computed once and reused for the layout choice, the avatar source, the voice icon
		// direction and, as a final value, inside the play listener.
		final int viewType = getItemViewType(position);
		if (convertView == null) {
			if (viewType == 1) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_chat_right, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_chat_left, null);
			}
			holder = new Holder();
			// Both chat layouts must define these same ids, because one Holder serves either view
			// type.
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.imgVoice = (ImageView) convertView
					.findViewById(R.id.img_voice);
			holder.img_pic = (ImageView) convertView
					.findViewById(R.id.img_pic);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.rlPlay = (RelativeLayout) convertView
					.findViewById(R.id.rl_play);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ChatBean item = mList.get(position);

		if (viewType == 1) {
			// 自己的头像
			imgLoader.displayImage(MyApp.getmInstance().getIcon_url(),
					holder.imgIcon, options, new AnimateFirstDisplayListener());
		} else {
			// 好友头像
			imgLoader.displayImage(f_url, holder.imgIcon, options,
					new AnimateFirstDisplayListener());

			// Only left-hand rows get this listener. Because recycling keeps view types apart,
			// right-hand rows never inherit it.
			holder.imgIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onplayListener.onClick();
				}
			});
		}

		// 聊天消息显示时间
		if (position != 0) {
			// Compares against the previous message. For example, 10:00:00 followed by 10:06:00
			// gives 360000 ms, which is over 300000, so the date is shown; 10:04:00 gives 240000,
			// so it is hidden.
			String time1 = item.getDate();
			String time2 = mList.get(position - 1).getDate();

			try {
				long date1 = dateformat.parse(time1).getTime();
				long date2 = dateformat.parse(time2).getTime();
				// 判断如果相隔大于5分钟显示
				if (date1 - date2 > 5 * 60 * 1000) {
					holder.tvDate.setVisibility(View.VISIBLE);
					holder.tvDate.setText(item.getDate());
				} else {
					holder.tvDate.setVisibility(View.GONE);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvDate.setText(item.getDate());
		}
		// Views are recycled, so the voice icon is hidden first and shown again only for voice
		// messages, and the text is shown first and hidden again only for pictures.
		holder.imgVoice.setVisibility(View.GONE);
		holder.tvContent.setVisibility(View.VISIBLE);

		if (item.getContent().contains(".amr") || item.getMsg_type() == Config.SOUNDMESSAGE) {
			// 语音消息
			holder.imgVoice.setVisibility(View.VISIBLE);
			holder.img_pic.setVisibility(View.GONE);
			// A duration d gives d+1 spaces, capped at 6 spaces from 5 upward. For example,
			// duration 3 gives four spaces and then "3". A negative duration adds no spaces.
			int duration = item.getDuration();
			String fillStr = "";
			if (duration >= 5) {
				for (int i = 0; i <= 5; i++) {
					fillStr += " ";
				}
			} else {
				for (int i = 0; i <= duration; i++) {
					fillStr += " ";
				}
			}
			// A zero duration is shown as 1.
			if(duration == 0) {
				holder.tvContent.setText(fillStr + "1" + "  ");
			} else {
				holder.tvContent.setText(fillStr + duration + "  ");
			}
			
			if (viewType == 1) {
				// The static frame for the direction; the play tap below swaps in the animated
				// drawable.
				holder.imgVoice.setImageResource(R.drawable.sound_right_3);
			} else {
				holder.imgVoice.setImageResource(R.drawable.sound_left_3);
			}
		} else if (item.getContent().contains(".jpg")
				|| item.getContent().contains(".png") ||
				item.getContent().contains(".gif") || item.getContent().contains(".jpeg") || item.getMsg_type() == Config.PHOTOMESSAGE) {
			// The picture is shown in place of the text, and a tap passes the content string to
			// onLookPhoto as the image URL.
			holder.img_pic.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.GONE);
			imgLoader.displayImage(item.getContent(), holder.img_pic, options,
					new AnimateFirstDisplayListener());
			holder.img_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onplayListener.onLookPhoto(item.getContent());
				}

			});
		} else {
			holder.img_pic.setVisibility(View.GONE);
			// 其他数据
			String str = item.getContent();
			// Matches "f0" followed by two digits (f000 to f099) or "f10" followed by 0 to 7 (f100
			// to f107).
			String zhengze = "f0[0-9]{2}|f10[0-7]";
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(mContext, str, zhengze);
				holder.tvContent.setText(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A final copy so the anonymous listener can reach the same row's voice icon.
		final Holder holder1 = holder;
		// 播放语音消息
		holder.rlPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getContent().contains(".amr")) {
					if (viewType == 1) {
						holder1.imgVoice.setImageResource(R.drawable.animation2);
					} else {
						holder1.imgVoice.setImageResource(R.drawable.animation1);
					}
					onplayListener.onPlay(item.getContent(), holder1.imgVoice,
							viewType);
				}

			}
		});

		return convertView;
	}

	private class Holder {
		ImageView imgIcon;
		ImageView imgVoice;
		ImageView img_pic;
		RelativeLayout rlPlay;
		TextView tvDate;
		TextView tvContent;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and shared by every listener instance, with nothing ever removed, so each URI
		 * fades in only once per process. This covers avatars and pictures alike.
		 */
		static final List<String> displayedImages;

		static {
			displayedImages = Collections
					.synchronizedList(new LinkedList<String>());
		}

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

	/**
	 * onPlay gets the voice URL, the icon showing the animation and the row side. onLookPhoto gets
	 * the picture URL. onClick is fired by a tap on the friend's avatar.
	 */
	public interface onPlayListener {
		void onPlay(String url, ImageView voice, int viewType);

		void onLookPhoto(String url);

		void onClick();
	}

}
