package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.bean.ChargeListBean;
import com.nordezo.zhongxing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 充值记录和消费记录共用的列表：日期和金额（充值是钱，消费是金币）
 */
public class AccountAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ChargeListBean> list;

	public AccountAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(ArrayList<ChargeListBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
					R.layout.layout_account_record_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChargeListBean item = list.get(position);
		// ctime is epoch seconds, as in the other list rows.
		String date = item.getCtime();
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long
					.parseLong(item.getCtime()) * 1000L));
		} catch (NumberFormatException e) {
		}
		holder.tvDate.setText(date);
		String money = item.getMoney();
		holder.tvPrice.setText(money != null && !money.equals("") ? money : item.getGold());
		return convertView;
	}

	private class Holder {
		TextView tvDate;
		TextView tvPrice;
	}
}
