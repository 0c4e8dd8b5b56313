/*
 * A wide gift confirmation dialog that switches between two layouts on one set of views. setData
 * fills the image, name, price, recipient and wish text. setSendListener shows all the detail
 * views and wires the button to send; setYUENotEnough hides them, replaces the title and points
 * the button at the given listener instead. All of these use views bound in onCreate, so they must
 * run after show(). Touching outside does not close it; the close button or the listeners must.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.bean.GiftInfoBean;
import com.nordezo.zhongxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SendGiftDialog extends Dialog {

	private Context context;	
	private onOkListern myOkListern;
	private Button btnGiving;
	private ImageView imgGift;
	private TextView tvTitle;
	private TextView tvPrice;
	private TextView tvSend;
	private TextView tvHope;
	private TextView tvHint;
	private View view1;
	private View view2;
	private DisplayImageOptions options;

	public SendGiftDialog(Context context, onOkListern myOkListern) {
		super(context, R.style.ScreenDialog);
		this.context = context;
		this.myOkListern = myOkListern;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_send_gift);
		init();
		setWidows();
	}

	private void init() {
		btnGiving = (Button) findViewById(R.id.btn_giving);
		imgGift = (ImageView) findViewById(R.id.img_gift);
		tvTitle = (TextView) findViewById(R.id.tv_gift_title);
		tvPrice = (TextView) findViewById(R.id.tv_gift_price);
		tvSend = (TextView) findViewById(R.id.tv_gift_send);
		tvHope = (TextView) findViewById(R.id.tv_gift_hope);
		tvHint = (TextView) findViewById(R.id.tv_gift_hint);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		
		// One placeholder drawable is shown while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk, and a radius of 0 leaves the corners square.
		options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_giving)
						.showImageForEmptyUri(R.drawable.default_giving)
						.showImageOnFail(R.drawable.default_giving)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.displayer(new RoundedBitmapDisplayer(0))
						.build();
		
		findViewById(R.id.ibtn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}
	
	/**
	 * The fade listener animates the picture only the first time its URI finishes loading.
	 */
	public void setData(ImageLoader imageLoader, GiftInfoBean item, String t_uname){
		imageLoader.displayImage(item.getThumb(),
				imgGift, options, new AnimateFirstDisplayListener());
		tvTitle.setText(item.getGift_name());
		tvPrice.setText(item.getGift_price() + context.getResources().getString(R.string.gift_price));
		tvSend.setText(context.getResources().getString(R.string.gift_send) + t_uname);
		tvHope.setText(context.getResources().getString(R.string.gift_hope) + item.getWish_word());
	}
	
	/**
	 * Restores every view that setYUENotEnough hides, but not the title it overwrote, so setData
	 * must be called again to show the gift name.
	 */
	public void setSendListener(View.OnClickListener listener){
		tvSend.setVisibility(View.VISIBLE);
		tvHope.setVisibility(View.VISIBLE);
		tvPrice.setVisibility(View.VISIBLE);
		imgGift.setVisibility(View.VISIBLE);
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.VISIBLE);
		
		btnGiving.setText(context.getResources().getString(R.string.btn_giving));
		btnGiving.setOnClickListener(listener);
	}
	
	public void setYUENotEnough(View.OnClickListener listener){
		tvTitle.setText(context.getResources().getString(R.string.gift_gold_no_enough));
		
		tvSend.setVisibility(View.GONE);
		tvHope.setVisibility(View.GONE);
		tvPrice.setVisibility(View.GONE);
		imgGift.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		
		btnGiving.setText(context.getResources().getString(R.string.gift_goto_recharge));
		btnGiving.setOnClickListener(listener);
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Nine tenths of display width: a 1080 px wide display gives 972 px.
		lp.width = display.getWidth() * 9 / 10;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(false);
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of already faded URIs is shared by every dialog
		 * instance and outlives any one dialog.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the 500 ms fade and leaves the URI unrecorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/***
	 * 接口
	 */
	public interface onOkListern {
		public void onOk(int id, String content);
	}

}
