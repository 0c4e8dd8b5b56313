package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.bean.UserDataBean;
import com.nordezo.bean.UserInfoBean;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 注册后推荐的用户：头像和昵称
 */
public class PushAdapter extends BaseAdapter {
	private ArrayList<UserDataBean> userDatas;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PushAdapter(ArrayList<UserDataBean> userDatas, Context context,
			ImageLoader imageLoader) {
		this.userDatas = userDatas;
		this.mContext = context;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	@Override
	public int getCount() {
		return userDatas == null ? 0 : userDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return userDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_push_item, null);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserInfoBean user = userDatas.get(position).getUserInfo();
		if (user != null) {
			holder.tvName.setText(user.getUname());
			imageLoader.displayImage(user.getAvatar_big(), holder.imgHead, options);
		} else {
			holder.tvName.setText("");
			holder.imgHead.setImageResource(R.drawable.noavatar);
		}
		return convertView;
	}

	private class Holder {
		ImageView imgHead;
		TextView tvName;
	}
}
