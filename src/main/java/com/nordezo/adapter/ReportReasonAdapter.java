package com.nordezo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.zhongxing.R;

/**
 * 举报理由单选列表：只有 choicePosition 那一行显示选中图标
 */
public class ReportReasonAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mList;
	private int choicePosition = 0;// 记录点击的Item

	public ReportReasonAdapter(Context pContext, String[] pList) {
		mContext = pContext;
		mList = pList;
		// An empty array starts with choicePosition -1, which matches no row.
		if (pList.length > 0) {
			choicePosition = 0;
		}else{
			choicePosition = -1;
		}
	}

	/**
	 * 选择改变后重新加载数据以及图标更新
	 */
	public void setchoice(int position) {
		// Any int is accepted. A value outside the rows leaves every row showing the off icon.
		this.choicePosition = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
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
					R.layout.layout_report_item, null);
			holder.tvAddrItem = (TextView) convertView
					.findViewById(R.id.tv_addr_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvAddrItem.setText(mList[position]);

		// Both branches set an icon, so a recycled row never keeps the previous row's radio state.
		if (position == choicePosition) {
			Drawable point = mContext.getResources().getDrawable(
					R.drawable.m_radio_on);
			point.setBounds(0, 0, point.getIntrinsicWidth(),
					point.getIntrinsicHeight());
			holder.tvAddrItem.setCompoundDrawables(null, null, point,null);
		}else{
			Drawable point = mContext.getResources().getDrawable(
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
}
