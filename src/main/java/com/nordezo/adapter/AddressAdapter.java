/*
 * Shows a list of address titles, one text row per address, with a radio-on icon at the right end
 * of the row whose position equals the stored choice and a radio-off icon on every other row. A
 * caller selects a row through setchoice, which stores the position and asks the list to redraw,
 * so getView repaints each visible row against the new choice.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.bean.AddressBean;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

//地址列表adapter，选中项显示单选图标
public class AddressAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<AddressBean> addList;
	/**
	 * -1 matches no row position, so until setchoice is called every row shows the off icon.
	 */
	private int choicePosition = -1; // 选中的位置
	public AddressAdapter(Context mContext,
			ArrayList<AddressBean> addList) {
		super();
		this.mContext = mContext;
		this.addList = addList;
	}
	
	/**
	 * There is no range check; a position outside the list simply leaves every row showing the off
	 * icon.
	 */
	public void setchoice(int choicePosition) {
		this.choicePosition = choicePosition;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return addList.size();
	}

	@Override
	public AddressBean getItem(int position) {
		return addList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder mHolder;
		
		
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_addr_item, null);  
			mHolder.tvAddrItem =(TextView)convertView.findViewById(R.id.tv_addr_item);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Both branches set a drawable, so a recycled row never keeps the icon it showed at its
		// previous position.
		mHolder.tvAddrItem.setText(addList.get(position).getTitle());
		if(position == choicePosition) {			
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.m_radio_on);
			// setCompoundDrawables draws with the bounds as given, so they are set to the
			// drawable's intrinsic size first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			mHolder.tvAddrItem.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.m_radio_off);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			mHolder.tvAddrItem.setCompoundDrawables(null, null, drawable, null);
		}
		
		return convertView;
	}
	
	private class Holder{	
		TextView tvAddrItem;
	}
	
}
