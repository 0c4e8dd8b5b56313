/*
 * Lists ExChangeBean options as rows, each showing the month count with a localized suffix, a
 * description and a price with a localized label. One row is marked with a check image. The
 * selection is an index held in checkId, and setCheckId changes it and redraws every row.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.bean.ExChangeBean;
import com.nordezo.zhongxing.R;

import java.util.ArrayList;

public class lvUserInterdAdapter extends BaseAdapter {
	private Context mContext;
    private ArrayList<ExChangeBean>exchanges;//数据源
    /**
     * Starts at 0, so the first row is checked on first display; a value outside 0 to count minus
     * 1 checks no row.
     */
    private int checkId=0;
	public lvUserInterdAdapter( Context pContext,ArrayList<ExChangeBean>exchanges) {
		this.mContext = pContext;
		this.exchanges=exchanges;
	}
	public void setCheckId(int id){
		checkId=id;
		notifyDataSetChanged();
		
	}
    @Override
	public int getCount() {
		// exchanges must be non-null, since no null check is made here.
		return exchanges.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_f_lv_userinterd, null);
			holder.imgCheck=(ImageView) convertView.findViewById(R.id.img_check);
			holder.tvVip=(TextView) convertView.findViewById(R.id.tv_vip);
			holder.tvDate=(TextView) convertView.findViewById(R.id.tv_month);
			holder.tvData1=(TextView) convertView.findViewById(R.id.tv_data1);
			holder.tvData2=(TextView) convertView.findViewById(R.id.tv_data2);
			holder.tvData3=(TextView) convertView.findViewById(R.id.tv_data3);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ExChangeBean exChangeBean=exchanges.get(position);
		// Appends the localized month suffix straight after the month value, for example "3"
		// followed by the suffix.
		holder.tvDate.setText(exChangeBean.getMonth()+ this.mContext.getResources().getString(R.string.str_month));
		holder.tvData1.setText(exChangeBean.getDesc());
		holder.tvData3.setText(this.mContext.getResources().getString(R.string.tv_gold_price)+exChangeBean.getRmb());
		// Every row sets the check's visibility, so recycled rows never keep a stale mark.
		// INVISIBLE still reserves the space, so row text doesn't shift as the selection moves.
		if (checkId==position) {
			holder.imgCheck.setVisibility(View.VISIBLE);
			holder.imgCheck.setBackgroundResource(R.drawable.select);
		}else {
			holder.imgCheck.setVisibility(View.INVISIBLE);
		}
	   
		return convertView;
	}
	
	
	
	
	private class Holder {
		ImageView imgCheck;
		TextView tvVip,tvDate,tvData1,tvData2,tvData3;
	}
	
	

}
