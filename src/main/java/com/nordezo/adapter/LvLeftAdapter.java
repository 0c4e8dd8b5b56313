/*
 * Supplies the rows of a fixed side menu. Each row pairs an icon from the drawable array with the
 * label at the same index of the string-array resource, and can show a badge with a new-item
 * count. setData installs a status object and redraws the list; until one is set, no badge
 * appears. The icon id itself selects which status count a row shows, so reordering the icon array
 * moves the badges with it.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.bean.StatusBean;
import com.nordezo.zhongxing.R;

public class LvLeftAdapter extends BaseAdapter {
	private Context mContext;

	private String[] strArr;// 文字数组
	private StatusBean status;

	public void setData(StatusBean status) {
		this.status = status;
		this.notifyDataSetChanged();
	}

	// 图标数组
	private int[] imgArr = { R.drawable.menu_01, R.drawable.menu_02,
			R.drawable.menu_03, R.drawable.menu_04, R.drawable.menu_05,R.drawable.blacklist,
			R.drawable.menu_06, R.drawable.menu_07, R.drawable.menu_08,
			R.drawable.menu_09, R.drawable.menu_10, R.drawable.menu_11,
			R.drawable.menu_12 };

	public LvLeftAdapter(Context pContext) {
		mContext = pContext;
		strArr = mContext.getResources().getStringArray(R.array.arr_menu);
	}

	@Override
	public int getCount() {
		// The row count comes from the icon array, which has thirteen entries, so the menu string
		// array needs at least as many labels or getView and getItem index past its end.
		return imgArr.length;
	}

	@Override
	public Object getItem(int position) {
		return strArr[position];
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
					R.layout.layout_lvleft_item, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvBadge = (TextView) convertView.findViewById(R.id.tv_badge);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The badge is hidden first because a reused row may still show the badge of the row it
		// last held; only a matching case below turns it on again.
		holder.tvBadge.setVisibility(View.GONE);
		int id = imgArr[position];
		holder.imgIcon.setImageResource(id);
		holder.tvContent.setText(strArr[position]);
		if (status != null) {
			// Only four icons carry a badge. A count that is null or the literal "0" leaves the
			// badge hidden, and any other string is shown as it is, e.g. "12" shows 12.
			switch (id) {
			case R.drawable.menu_03:
				String mseeage_cnt = status.getNew_message_cnt();
				if (mseeage_cnt!=null&&!mseeage_cnt.equals("0")) {
					holder.tvBadge.setVisibility(View.VISIBLE);
					holder.tvBadge.setText(mseeage_cnt);
				}
				break;
			case R.drawable.menu_04:
				String likeme_cnt = status.getNew_likeme_cnt();
				if (likeme_cnt!=null&&!likeme_cnt.equals("0")) {
					holder.tvBadge.setVisibility(View.VISIBLE);
					holder.tvBadge.setText(likeme_cnt);
				}
				break;
			case R.drawable.menu_06:
				String gift_cnt = status.getNew_giftme_cnt();
				if (gift_cnt!=null&&!gift_cnt.equals("0")) {
					holder.tvBadge.setVisibility(View.VISIBLE);
					holder.tvBadge.setText(gift_cnt);
				}
				break;
			case R.drawable.menu_07:
				String visitme_cnt = status.getNew_visitme_cnt();
				if (visitme_cnt!=null&&!visitme_cnt.equals("0")) {
					holder.tvBadge.setVisibility(View.VISIBLE);
					holder.tvBadge.setText(visitme_cnt);
				}
				break;
			}
		}
		return convertView;
	}

	private class Holder {
		ImageView imgIcon;
		TextView tvContent;
		TextView tvBadge;
	}
}
