/*
 * Pages a ViewPager through the given ArrayList of Views, using each View as its own page key.
 * instantiateItem attaches it to the container and destroyItem detaches it, so the identity test
 * in isViewFromObject matches the key that was returned.
 */
package com.nordezo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页的 ViewPager：页就是给定的这些 View
 */
public class MyViewPageAdapterView extends PagerAdapter {
	private ArrayList<View> viewList;

	public MyViewPageAdapterView(ArrayList<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
