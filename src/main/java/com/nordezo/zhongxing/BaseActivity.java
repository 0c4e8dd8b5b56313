package com.nordezo.zhongxing;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 带标题栏的页面：标题栏(返回、标题、右边按钮)加内容区 fl_content
 */
public class BaseActivity extends FragmentActivity {

	private View rlTop;
	private View btnBack;
	private TextView tvTitle;
	private TextView tvRight;
	private FrameLayout flContent;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		rlTop = findViewById(R.id.rl_top);
		btnBack = findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		flContent = (FrameLayout) findViewById(R.id.fl_content);
		tvRight.setVisibility(View.GONE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
		}
	}

	/** 内容布局放进 fl_content */
	public void setbodyView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, flContent, true);
	}

	/** 经 setTitle 设置，onPostCreate 时不会被应用名覆盖 */
	public void setTitleRid(int resid) {
		setTitle(resid);
	}

	public void setTitleString(String title) {
		setTitle(title);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public void setRightText(int resid) {
		tvRight.setText(resid);
		tvRight.setVisibility(View.VISIBLE);
	}

	public void setRightListener(OnClickListener listener) {
		if (tvRight.getText().length() == 0) {
			tvRight.setText(R.string.str_edit);
		}
		tvRight.setOnClickListener(listener);
		tvRight.setVisibility(View.VISIBLE);
	}

	public void setBackListener(OnClickListener listener) {
		btnBack.setOnClickListener(listener);
	}

	/** true 显示标题栏，false 隐藏 */
	public void setTopGone(boolean show) {
		rlTop.setVisibility(show ? View.VISIBLE : View.GONE);
	}

}
