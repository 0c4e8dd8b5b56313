/*
 * Backs a multiple-choice list: each row shows an item's text with an on or off radio icon at its
 * right, taken from the item's own check flag. Tapping a row's text flips that item's flag in
 * place and redraws, so the selection lives in the beans the caller passed in and can be read back
 * from them.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.bean.MulitItemBean;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class MultiAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MulitItemBean> mulits;

	public MultiAdapter(Context pContext) {
		mContext = pContext;
	}

	public MultiAdapter(Context pContext, ArrayList<MulitItemBean> mulits) {
		mContext = pContext;
		this.mulits = mulits;
	}

	/**
	 * 选择改变后重新加载数据以及图标更新
	 */
	public void setchoice(int position) {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mulits.size();
	}

	@Override
	public Object getItem(int position) {
		return mulits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_addr_item, null);
			holder.tvAddrItem = (TextView) convertView
					.findViewById(R.id.tv_addr_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MulitItemBean item = mulits.get(position);
		holder.tvAddrItem.setText(item.getInfo());
		// A new listener bound to this row's position is set on each bind, replacing the one left
		// from the row's earlier position when the view is reused.
		holder.tvAddrItem.setOnClickListener(new onCheckListener(position));
		
		boolean isCheck = item.isCheck();
		Drawable point;
		if (isCheck) {
			// Bounds are set to the intrinsic size because setCompoundDrawables draws the drawable
			// with the bounds it already has, and without them the icon would not get its natural
			// size.
			point = mContext.getResources().getDrawable(
					R.drawable.m_radio_on);
			point.setBounds(0, 0, point.getIntrinsicWidth(),
					point.getIntrinsicHeight());
			holder.tvAddrItem.setCompoundDrawables(null, null, point,
					null);
		}else{
			point = mContext.getResources().getDrawable(
					R.drawable.m_radio_off);
			point.setBounds(0, 0, point.getIntrinsicWidth(),
					point.getIntrinsicHeight());
			holder.tvAddrItem.setCompoundDrawables(null, null, point,
					null);
		}
		return convertView;
	}

	private class Holder {
		TextView tvAddrItem;

	}

	private class onCheckListener implements View.OnClickListener{
		int position;
		public onCheckListener(int position) {
			this.position = position; 
		}
		
		@Override
		public void onClick(View v) {
			// Reads the item at the captured position when the click happens and toggles it, e.g.
			// checked becomes unchecked; the redraw then swaps the radio icon.
			MulitItemBean item = mulits.get(position);
			if (item.isCheck()) {
				item.setCheck(false);
			}else{
				item.setCheck(true);
			}
			notifyDataSetChanged();
		}
		
	}
}
