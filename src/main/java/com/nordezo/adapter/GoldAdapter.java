/*
 * Binds a list of exchange entries to list rows, one row per entry, each showing the gold amount
 * followed by a suffix string resource, and a price label resource followed by the RMB value. Rows
 * are reused through a holder kept in the view tag, so a layout is inflated only when the list
 * passes in no reusable view.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.bean.ExChangeBean;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class GoldAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExChangeBean> exchanges;
	private LayoutInflater inflater;

	public GoldAdapter(Context context, ArrayList<ExChangeBean> exchanges) {
		this.context = context;
		this.exchanges = exchanges;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return exchanges.size();
	}

	@Override
	public Object getItem(int poaition) {
		return poaition;
	}

	@Override
	public long getItemId(int poaition) {
		return poaition;
	}

	@Override
	public View getView(int poaition, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A reused row already carries its holder in its tag, set below when the row was first
		// inflated, which is why the cast is valid.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_gold_item, null);
			viewHolder.tvGold = (TextView) convertView
					.findViewById(R.id.tv_gold);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position indexes the backing list directly, and the list is kept by reference, so
		// changes made to it appear once the owner calls notifyDataSetChanged.
		ExChangeBean item = exchanges.get(poaition);
		viewHolder.tvGold.setText(item.getGold()
				+ context.getResources().getString(R.string.tv_gold));
		viewHolder.tvPrice.setText(context.getResources().getString(
				R.string.tv_gold_price)
				+ item.getRmb());
		return convertView;
	}

	class ViewHolder {
		TextView tvGold;
		TextView tvPrice;

	}
}
