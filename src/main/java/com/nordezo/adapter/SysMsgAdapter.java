/*
 * Lists system messages, each row showing the message body and its time, and reuses rows through a
 * holder kept in the view tag. After the body text is set, every bind hands the body view to the
 * caller's callback, so the caller can act on that view for each row as it is shown.
 */
package com.nordezo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.bean.SysMsgBean;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class SysMsgAdapter extends BaseAdapter {
	private Activity mContext;
	private ArrayList<SysMsgBean> mList;
	onClick onClick;

	public SysMsgAdapter(ArrayList<SysMsgBean> pList, Activity pContext,
			onClick onClick) {
		mContext = pContext;
		mList = pList;
		this.onClick = onClick;
	}

	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_msg_item, null);
			holder = new Holder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SysMsgBean item = mList.get(position);
		holder.tvContent.setText(item.getBody());
		// Runs on every bind, including rebinds of reused rows. It comes after setText so the
		// callback sees the current body text.
		onClick.onCheck(holder.tvContent);
		holder.tvTime.setText(item.getCtime());
		return convertView;
	}

	private class Holder {
		TextView tvContent;
		TextView tvTime;
		TextView tvTitle;
	}

	public interface onClick {
		void onCheck(TextView view);
	}
}
