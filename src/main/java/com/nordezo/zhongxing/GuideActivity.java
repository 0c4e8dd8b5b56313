/*
 * Shows four onboarding images in a ViewPager with a row of indicator dots, followed by a blank
 * fifth page. Reaching that blank page, or tapping the last image, records through MyApp that the
 * app has been opened and replaces this screen with LoginActivity.
 */
package com.nordezo.zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordezo.adapter.MyViewPageAdapterView;
import com.nordezo.config.MyApp;
import com.nordezo.user.LoginActivity;

import java.util.ArrayList;

public class GuideActivity extends Activity{
	private ViewPager viewPage;
	RadioGroup rg;
	private RadioButton gallery_point[];
	private ArrayList<View> viewList;
	private int []imgArr = {R.drawable.guide_1_bg,R.drawable.guide_2_bg,R.drawable.guide_3_bg,R.drawable.guide_4_bg};
	int currentPage=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}
	private void initView() {
		viewPage = (ViewPager)findViewById(R.id.viewpage);
		rg = (RadioGroup)findViewById(R.id.radiogroup_guide);
		initViewPage();
		InitPoints();
	}
	/**
	 * Builds one dot per image, with an id equal to its index so that rg.check(position) selects
	 * the dot for the current page. The dots are not clickable, so they only follow the pager;
	 * their size comes from the minimum width of drawable p and the minimum height of p_h.
	 */
	private void InitPoints(){
		rg.removeAllViews();
		rg.clearCheck();
		gallery_point = new RadioButton[imgArr.length];
		for(int i=0;i<gallery_point.length;i++){
			gallery_point[i]= new RadioButton(this);
			gallery_point[i].setId(i);
			gallery_point[i].setButtonDrawable(R.drawable.selector_guide_point);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getResources().getDrawable(
					R.drawable.p).getMinimumWidth(),getResources().getDrawable(
							R.drawable.p_h).getMinimumHeight());
			layoutParams.setMargins(15, 2, 15, 2);
			gallery_point[i].setLayoutParams(layoutParams);
			gallery_point[i].setGravity(Gravity.CENTER_VERTICAL);
			gallery_point[i].setClickable(false);
			rg.addView(gallery_point[i]);
		}
		rg.check(0);
	}
	private void initViewPage() {
		viewList = new ArrayList<View>();
		for(int i=0;i<imgArr.length;i++){
			View view =LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_guide_viewpage, null);
			viewList.add(view);
			setData(i, view);
			// Only the last image page reacts to taps, so the user can reach login by tapping it
			// as well as by swiping onto the blank page.
			if(i==imgArr.length-1){
				view.setOnClickListener(new pageClick());
			}
		}
		// 末尾的空白页，滑到此页时进入登录页面
		View view =LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_guide_viewpage, null);
		viewList.add(view);
		MyViewPageAdapterView viewPageAdapter = new MyViewPageAdapterView(viewList);
		viewPage.setAdapter(viewPageAdapter);
		viewPage.setOnPageChangeListener(viewPageListener);
		viewPage.setCurrentItem(0);
	}
	private void setData(int position,View view){
		ImageView temp = (ImageView)view.findViewById(R.id.img_guide);
		temp.setBackgroundResource(imgArr[position]);
	}
	private ViewPager.OnPageChangeListener viewPageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// onPageScrolled reads currentPage; with four images, the blank page has index 4.
			currentPage=position;
			if (position!=5) {
				rg.check(position);
			}
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			 // True once the blank page is selected and scrolling reports it, so the user lands on
			 // login; a drag reports it many times, and only the first one opens login.
			 if (currentPage == 4 && position == 4 && !isFinishing()) {
				gotoNext();
	            }
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	private class pageClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			gotoNext();
		}
	}
	/**
	 * 进入 登录页面
	 */
	private void gotoNext() {
		Intent intent = new Intent(GuideActivity.this,LoginActivity.class);
		MyApp.getmInstance().setOpenApp();
		// Calling finish() makes isFinishing() true before any later scroll callback runs, which
		// keeps onPageScrolled from opening login a second time.
		finish();
		startActivity(intent);	
	};

}
