/*
 * Fills a settings menu from parallel icon and title arrays, one row per icon. The row at index 5
 * also shows the app's version name from MyApp, and every other row hides that field. Row views
 * are reused through a Holder on the tag.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.config.MyApp;
import com.nordezo.zhongxing.R;

public class lvSettingAdapter extends BaseAdapter {
	private Context mContext; 
	private int[]imgArr=new int[]{R.drawable.set_menu_01,R.drawable.set_menu_02, R.drawable.set_menu_05, R.drawable.set_menu_06, R.drawable.set_menu_07, R.drawable.set_menu_08};//图片数组
	private String[]strArr;//字符串数组

	/**
	 * The arrays are parallel: the row count follows imgArr, so strArr must be at least as long.
	 */
	public lvSettingAdapter(Context pContext, int[]imgArr,String[]strArr) {
		this.mContext = pContext;
		this.imgArr=imgArr;
		this.strArr=strArr;
	}

	@Override
	public int getCount() {
		return imgArr.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title at that index.
		return strArr[position];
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
			convertView = LayoutInflater.from( mContext).inflate(R.layout.layout_f_lv_setting, null);
			
			holder.imgPic = (ImageView) convertView
					.findViewById(R.id.img_pic);
			
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			
			holder.tvVersion = (TextView) convertView.findViewById(R.id.tv_version_name);
			

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		//设置图片
		holder.imgPic.setImageResource(imgArr[position]);
		 //设置标题
		 holder.tvContent.setText(strArr[position]);
		// Only the row at index 5 shows the version. Setting GONE on all the others is needed
		// because a recycled row from index 5 would otherwise keep it.
		if (position==5) {
			holder.tvVersion.setVisibility(View.VISIBLE);
			holder.tvVersion.setText( MyApp.getmInstance().getVersionName());
		}else { 
			holder.tvVersion.setVisibility(View.GONE); 
		}
		return convertView;
	} 

	private class Holder {
		ImageView imgPic;
		TextView tvContent, tvVersion;
	} 
}
