/*
 * Lists the user's saved accounts, one row each with avatar, username and display name, and marks
 * one row as selected. Until setCheckId is called, the selected row is whichever account's
 * username equals the userId given to the constructor. After that call, it is the row at checkId.
 * The selected row shows the select icon and hides its close area, while every other row shows the
 * close area, and a click there passes the row position to the DelectClick callback. Avatars load
 * through the shared ImageLoader with rounded corners and fade in on their first display.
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

import com.nordezo.bean.UserBean;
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
 * 账号设置界面
 */
public class UserSettingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Supplied by the caller and used for every avatar; this adapter only builds the options it
	 * passes to it.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Replaced wholesale by setData, and read directly by getCount and getView, so it must not be
	 * null.
	 */
	private ArrayList<UserBean> userLists;
	/**
	 * Only consulted while checkId is -1, and equals is called on it then, so it must be non-null
	 * in that state.
	 */
	private String userId; // 没有设置默认账号之前，判断显示
	/**
	 * Receives the position of a row whose close area was clicked; what deleting means is left to
	 * the caller.
	 */
	private DelectClick callback; // 删除账号
	/**
	 * -1 means no explicit choice yet, so the userId match decides; any other value is a row
	 * position compared in getView.
	 */
	private int checkId = -1; // 选中账号

	public UserSettingAdapter(Context context, ArrayList<UserBean> list,
			String userId, ImageLoader imageLoader, DelectClick callback) {
		userLists = list;
		this.imageLoader = imageLoader;
		this.userId = userId;
		this.inflater = LayoutInflater.from(context);
		this.callback = callback;

		// The noavatar placeholder covers loading, an empty URI and failure; images are cached in
		// memory and on disk and drawn with corner radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar).showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/**
	 * Any value other than -1 makes getView ignore userId; notifyDataSetChanged redraws the
	 * visible rows so the mark moves at once.
	 */
	public void setCheckId(int checkId) {
		this.checkId = checkId;
		notifyDataSetChanged();
	}

	/**
	 * The list reference is kept as given and checkId is left unchanged, so the mark stays on the
	 * same position in the new list.
	 */
	public void setData(ArrayList<UserBean> userLists) {
		this.userLists = userLists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a UserBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row and its ViewHolder when given one; otherwise it inflates
		// layout_user_setting and caches the child views in the tag.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_user_setting, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.llClose = (LinearLayout) convertView
					.findViewById(R.id.ll_close);
			holder.imgCheck = (ImageView) convertView
					.findViewById(R.id.img_check);
			holder.tvUserid = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvUname = (TextView) convertView.findViewById(R.id.tv_uname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserBean user = userLists.get(position);
		holder.tvUserid.setText(user.getUsername());
		holder.tvUname.setText(user.getUname());
		imageLoader.displayImage(user.getIconurl(), holder.imgIcon,
				options, new AnimateFirstDisplayListener());
		// Example: with checkId -1 and userId equal to the second account's username, row 1 is
		// marked; after setCheckId(3), only row 3 is marked, whatever userId holds.
		if (checkId == -1) {
			if (userId.equals(user.getUsername())) {
				holder.imgCheck.setVisibility(View.VISIBLE);
				holder.imgCheck.setImageResource(R.drawable.select);
				// INVISIBLE rather than GONE keeps the close area's space, so the selected row
				// keeps the same layout as the others.
				holder.llClose.setVisibility(View.INVISIBLE);
			} else {
				// Both branches set imgCheck and llClose visibility, so a recycled row never keeps
				// the previous row's selection state.
				holder.imgCheck.setVisibility(View.GONE);
				holder.llClose.setVisibility(View.VISIBLE);
			}
		} else {
			if (checkId == position) {
				holder.imgCheck.setVisibility(View.VISIBLE);
				holder.llClose.setVisibility(View.INVISIBLE);
				holder.imgCheck.setImageResource(R.drawable.select);
			} else {
				holder.imgCheck.setVisibility(View.GONE);
				holder.llClose.setVisibility(View.VISIBLE);
			}
		}

		// A new listener is attached on every bind, so a recycled row reports its current position
		// and not the one it was first built for.
		holder.llClose.setOnClickListener(new DelectClickListener(position));
		return convertView;
	}

	static class ViewHolder {
		ImageView imgIcon;
		ImageView imgCheck;
		LinearLayout llClose;
		TextView tvUserid;
		TextView tvUname;
	}

	/**
	 * 图片显示动画淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by all instances of this adapter; entries are only ever added
		 * here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves nothing to animate, so the view is left as the loader set it.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 500 ms; later loads of the
				// same URI, as when a row is rebound, appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public interface DelectClick {
		void delect(int position);
	}

	private class DelectClickListener implements View.OnClickListener {

		int position;

		public DelectClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			callback.delect(position);
		}
	}
}
