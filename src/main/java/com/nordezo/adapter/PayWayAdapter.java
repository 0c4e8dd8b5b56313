/*
 * Lists the two payment options as rows built from two parallel arrays: a drawable for the icon
 * and a string resource for the label, at the same index.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

/**
 * 支付方式列表：支付宝和微信支付，图标和名称
 */
public class PayWayAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Index 0 is the Alipay pair and index 1 the WeChat pair; getCount follows names, so icons
	 * needs at least as many entries.
	 */
	private int[] icons = { R.drawable.pay_zhifubao, R.drawable.pay_weixin };
	private int[] names = { R.string.tv_pay_zhifubao, R.string.pay_by_wxap };

	public PayWayAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id as a boxed int, not the label text.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_pay_way_item, null);
		}
		TextView tvImg = (TextView) convertView.findViewById(R.id.tv_img);
		TextView tvBottom = (TextView) convertView.findViewById(R.id.tv_bottom);
		// The icon is drawn as the left compound drawable of tvImg; a recycled row has both its
		// icon and its text overwritten.
		tvImg.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
		tvBottom.setText(names[position]);
		return convertView;
	}
}
