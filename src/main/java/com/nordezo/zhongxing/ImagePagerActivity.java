/*
 * Full-screen image viewer that pages through the PhotoUrlBean list passed as image_urls, starting
 * at image_index. Each page is an ImageFragment, and a tap on an image shows or hides the title
 * bar.
 */
package com.nordezo.zhongxing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.nordezo.bean.PhotoUrlBean;
import com.nordezo.fragment.ImageFragment;

import java.util.ArrayList;

/**
 * 大图浏览：image_urls 的照片，从 image_index 开始
 */
public class ImagePagerActivity extends BaseActivity implements
		ImageFragment.onClickCallBack {

	private ViewPager mPager;
	private ArrayList<PhotoUrlBean> urls;
	private boolean isGone = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.image_detail_pager);
		// A missing extra leaves urls null, which the adapter treats as zero pages.
		urls = (ArrayList<PhotoUrlBean>) getIntent().getSerializableExtra(
				"image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(),
				urls));
		// Must follow setAdapter so that the index refers to an existing page.
		mPager.setCurrentItem(index);
	}

	@Override
	public void onClickImage() {
		// 点击图片显示或隐藏标题栏
		isGone = !isGone;
		// Each tap flips isGone and passes the opposite value to setTopGone, so taps alternate the
		// bar.
		setTopGone(!isGone);
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		ArrayList<PhotoUrlBean> photos;

		public ImagePagerAdapter(FragmentManager fm,
				ArrayList<PhotoUrlBean> photos) {
			super(fm);
			this.photos = photos;
		}

		@Override
		public int getCount() {
			// A null list yields no pages instead of throwing.
			return photos == null ? 0 : photos.size();
		}

		@Override
		public Fragment getItem(int position) {
			PhotoUrlBean photo = photos.get(position);
			// Prefers the full image and falls back to the thumbnail when the url is null.
			String url = photo.getUrl() != null ? photo.getUrl() : photo
					.getThumb_url();
			return ImageFragment.newInstance(url);
		}

	}
}
