package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.bean.ContactBean;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

/**
 * 通讯录里的手机号码：姓名、号码和“邀请”。点击由 PhoneListActivity 处理（发短信）
 */
public class PhoneListAdapter extends BaseAdapter {
	private ArrayList<ContactBean> data;
	private Context mContext;

	public PhoneListAdapter(ArrayList<ContactBean> data, Context context) {
		this.data = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
					R.layout.layout_phone_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ContactBean item = data.get(position);
		holder.tvName.setText(item.name);
		holder.tvNum.setText(item.phoneNum);
		return convertView;
	}

	private class Holder {
		TextView tvName;
		TextView tvNum;
	}
}
