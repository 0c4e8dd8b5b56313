/*
 * Binds a list of posts to rows that show avatar, name, time, text, a photo grid, an optional
 * delete label and an inline list of replies, and sends every tap back through the onDelClick
 * listener or the LookDataListener callback. getView fills each recycled row through a ViewHolder,
 * builds a fresh DynamicPhotoAdapter for the post's thumbnails, and inflates one reply row per
 * ReplyBean whose text comes from getClickableSpan. Click handlers capture the post position and,
 * for replies, the reply index, and several reread dynamicList when tapped, so the list must still
 * match what was drawn.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordezo.bean.DynamicBean;
import com.nordezo.bean.ReplyBean;
import com.nordezo.biaoqing.ExpressionUtil;
import com.nordezo.config.MyApp;
import com.nordezo.widget.NoScrollGridView;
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

public class DynamicAdapter extends BaseAdapter {
	private ArrayList<DynamicBean> dynamicList;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Width handed to each DynamicPhotoAdapter, which sizes every thumbnail to a third of it.
	 */
	private int viewWidth;
	/**
	 * Mode switch read in getView: 1 lets the delete label appear, 2 makes avatar taps reach the
	 * listener; other values enable neither.
	 */
	private int type;
	/**
	 * Compared with the logged-in uid from MyApp; the delete label shows only when they are equal
	 * and type is 1.
	 */
	private String userId;
	private onDelClick listener;
	/**
	 * Receives the fid or tid when a name span inside a reply is tapped.
	 */
	DynamicReplyAdapter.LookDataListener callback;

	public DynamicAdapter(Context context, ArrayList<DynamicBean> dynamicList,
			ImageLoader imageLoader, int viewWidth, int type, String userId,
			onDelClick listener, DynamicReplyAdapter.LookDataListener callback) {
		this.context = context;
		this.dynamicList = dynamicList;
		this.imageLoader = imageLoader;
		this.viewWidth = viewWidth;
		this.type = type;
		this.userId = userId;
		this.listener = listener;
		this.callback = callback;
		inflater = LayoutInflater.from(context);
		// Built once and reused for every avatar: the noavatar drawable stands in while loading,
		// for an empty URI and on failure, and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	/**
	 * Stores the given list by reference and redraws; getCount and the click handlers read this
	 * list from then on.
	 */
	public void setData(ArrayList<DynamicBean> dynamicList) {
		this.dynamicList = dynamicList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DynamicBean, so callers must index dynamicList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A row is inflated and its views looked up only once; recycled rows reuse the holder kept
		// in their tag, so every bind below must reset any state a previous post left behind.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_f_lv_dynamic, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img_pic);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tvDel = (TextView) convertView.findViewById(R.id.tv_del);
			viewHolder.tv_reply = (TextView) convertView
					.findViewById(R.id.tv_reply);
			viewHolder.lv_reply = (LinearLayout) convertView
					.findViewById(R.id.lv_reply);

			viewHolder.myGv = (NoScrollGridView) convertView
					.findViewById(R.id.gv_photo);// 接收该控件

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DynamicBean dynamic = dynamicList.get(position);
		viewHolder.tvName.setText(dynamic.getUname());
		viewHolder.tvTime.setText(dynamic.getCtime());
		viewHolder.tvContent.setText(dynamic.getDynamic_desc());
		// The fade-in listener animates an avatar only the first time its URI finishes loading.
		imageLoader.displayImage(dynamic.getAvatar(), viewHolder.img, options,
				new AnimateFirstDisplayListener());
		viewHolder.img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only mode 2 reports avatar taps; in other modes the listener is attached but
				// does nothing.
				if (type == 2) {
					listener.onImageClick(position);
				}

			}
		});
		// A new grid adapter per bind, since each post has its own thumbnail array; the item
		// listener pairs this post's position with the tapped photo index.
		viewHolder.myGv.setAdapter(new DynamicPhotoAdapter(context, dynamic
				.getThumb_dynamic_attachs(), viewWidth, imageLoader));
		viewHolder.myGv.setOnItemClickListener(new OnItemClick(position));
		// Visibility is set in every branch because a recycled row may still show the label from
		// another post.
		if (type == 1) {
			if (userId.equals(MyApp.getmInstance().getUid())) {
				viewHolder.tvDel.setVisibility(View.VISIBLE);
				viewHolder.tvDel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onDel(position);

					}
				});
			} else {
				viewHolder.tvDel.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tvDel.setVisibility(View.GONE);
		}
		ArrayList<ReplyBean> replys = dynamic.getReplys();
		// Old reply rows are removed first so a recycled row does not keep the previous post's
		// replies; with no replies the container is emptied and hidden.
		if (replys != null && replys.size() != 0) {
			viewHolder.lv_reply.removeAllViews();
			View[] view = new View[replys.size()];
			for (int i = 0; i < replys.size(); i++) {
				ReplyBean reply = replys.get(i);
				// Each reply gets a newly inflated row; both the row and its text react, a long
				// press reporting (post, reply index) for deletion and a tap going to ReplyClick.
				view[i] = LayoutInflater.from(context).inflate(
						R.layout.layout_f_lv_dynamic_reply, null);
				TextView tv_reply = (TextView) view[i]
						.findViewById(R.id.tv_name);
				tv_reply.setText(getClickableSpan(reply));
				// LinkMovementMethod lets the ClickableSpan name ranges respond to taps.
				tv_reply.setMovementMethod(LinkMovementMethod.getInstance());
				view[i].setOnLongClickListener(new onItemLongClickListener(
						position, i));
				tv_reply.setOnLongClickListener(new onItemLongClickListener(
						position, i));
				view[i].setOnClickListener(new ReplyClick(position,i));
				tv_reply.setOnClickListener(new ReplyClick(position,i));
				

				viewHolder.lv_reply.addView(view[i]);
			}
			viewHolder.lv_reply.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lv_reply.removeAllViews();
			viewHolder.lv_reply.setVisibility(View.GONE);
		}

		// The reply label answers the post itself, so onClicklistener passes an empty reply id.
		viewHolder.tv_reply.setOnClickListener(new onClicklistener(position));
		return convertView;
	}

	/**
	 * Holds the row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView img;
		NoScrollGridView myGv;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		TextView tvDel;
		TextView tv_reply;
		LinearLayout lv_reply;
	}

	/**
	 * 回复点击监听
	 * 
	 */
	private class onClicklistener implements OnClickListener {
		int position;

		public onClicklistener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Reads the post at click time and calls onReply with its dynamic id, an empty reply
			// id and the poster's name.
			listener.onReply(dynamicList.get(position).getDynamic_id(), "",
					dynamicList.get(position).getUname());
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so shared by every listener instance and every DynamicAdapter in the process;
		 * the synchronized wrapper serializes the contains and add calls.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a successful load whose URI is not yet recorded fades in over 500 ms; later
				// loads of the same URI show at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class OnItemClick implements OnItemClickListener {
		int position;

		public OnItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int childPosition, long id) {
			// position is the post; childPosition is the photo's index in that post's grid.
			listener.onLookImage(position, childPosition);

		}

	}

	/**
	 * Builds the reply text as "fname:content", or "fname 回复 tname:content" when tname is set, and
	 * marks the name ranges clickable. Tag 0 marks the author span and 1 the target span; the
	 * shared listener reads that tag from the tapped view to choose fid or tid.
	 */
	private SpannableString getClickableSpan(final ReplyBean reply) {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (((Integer) view.getTag()) == 0) {
					callback.onLookdata(reply.getFid());
				} else {
					callback.onLookdata(reply.getTid());
				}
			}
		};
		int start, end, start2, end2;
		String fname = reply.getFname();
		String tname = reply.getTname();
		String content = reply.getContent();
		SpannableString spanableInfo;
		// Matches f followed by 000 to 099, or f100 to f107.
		String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
		if (tname == null || tname.equals("")) {
			String string = fname + ":" + content;
			spanableInfo = ExpressionUtil.getExpressionString(
					context, string, zhengze);
 			start = 0;
			end = fname.length();
			spanableInfo.setSpan(new Clickable(l, 0), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			String string = fname + " 回复 " + tname + ":" + content;

			spanableInfo = ExpressionUtil.getExpressionString(
					context, string, zhengze);
 			start = 0;
			end = fname.length();
			// " 回复 " is four characters, so the target name starts four after fname ends: with
			// fname "Ann" and tname "Bo" the author span covers 0 to 3 and the target span 7 to 9.
			start2 = fname.length() + 4;
			end2 = fname.length() + 4 + tname.length();
			spanableInfo.setSpan(new Clickable(l, 0), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new Clickable(l, 1), start2, end2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spanableInfo;
	}

	/**
	 * The span gets the TextView holding the text in onClick and writes its own tag onto it before
	 * forwarding, so one listener can tell the two names apart.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final View.OnClickListener mListener;
		int tag;

		public Clickable(View.OnClickListener l, int tag) {
			mListener = l;
			this.tag = tag;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			// Overwrites whatever tag the TextView had.
			v.setTag(tag);
			mListener.onClick(v);
		}

	}

	/**
	 * 根据子项高度设置ListView的完整高度
	 * 
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		DynamicReplyAdapter listAdapter = (DynamicReplyAdapter) listView
				.getAdapter();

		// Requires the list's adapter to be a DynamicReplyAdapter and its layout params to be set.
		// Sizes the list to show every row at once: each row is built and measured with
		// unspecified specs, heights are summed, and one divider is added per gap; three 40 px
		// rows with 2 px dividers give 120 + 2 × 2 = 124.
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 回复多条删除监听
	 * 
	 */
	private class onItemLongClickListener implements OnLongClickListener {
		int position, childPosition;

		public onItemLongClickListener(int position, int childPosition) {
			this.position = position;
			this.childPosition = childPosition;
		}

		@Override
		public boolean onLongClick(View v) {

			// Returning true consumes the long press, so no click follows it.
			listener.onDelReply(position, childPosition);
			return true;
		}

	}

	/**
	 * 回复点击监听
	 * 
	 */
	private class ReplyClick implements OnClickListener {
		int position, childPosition;// 父view position和子view position

		public ReplyClick(int position, int childPosition) {
			this.position = position;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// Skips answering when the reply's author fid equals the logged-in uid; otherwise
			// answers that reply with its id and its author's name.
			if(!dynamicList.get(position).getReplys().get(childPosition).getFid().equals(MyApp.getmInstance().getUid()))//自己的回复则不回复
			{
			listener.onReply(
					dynamicList.get(position).getDynamic_id(),
					dynamicList.get(position).getReplys().get(childPosition).getReply_id(),
					dynamicList.get(position).getReplys().get(childPosition).getFname());
			}
		
			
		}

	}

	/**
	 * Implemented by the screen that owns the list; every position passed is an index into
	 * dynamicList.
	 */
	public interface onDelClick {
		/**
		 * Delete label tapped on the post at position; reachable only in mode 1 when userId is the
		 * logged-in uid.
		 */
		public void onDel(int position);

		/**
		 * position is the post, and childPosition is the reply's index within that post's reply list.
		 */
		public void onDelReply(int position, int childPosition);

		/**
		 * Photo tapped: childPosition is its index in the post's thumbnail array.
		 */
		public void onLookImage(int position, int childPosition);

		/**
		 * Avatar tapped; fired only when type is 2.
		 */
		public void onImageClick(int position);

		/**
		 * id is the post's dynamic id, rid the reply being answered or empty when answering the
		 * post, name the person being answered.
		 */
		public void onReply(String id, String rid, String name);
	}
}
