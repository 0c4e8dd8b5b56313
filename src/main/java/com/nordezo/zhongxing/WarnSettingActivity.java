/*
 * Shows four on/off switches, for message notifications, greeting notifications, sound and
 * vibration, each backed by a stored flag in MyApp. The flags are read once when the screen is
 * built and drawn as on or off images. Each tap flips the matching field, swaps its image and
 * writes the new value back at once, so nothing needs saving when the screen closes.
 */
package com.nordezo.zhongxing;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nordezo.config.MyApp;

public class WarnSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_1, img_2, img_3, img_4;
	/**
	 * Each flag mirrors the image with the same number and must stay in step with it, because a
	 * tap decides the new state from the field, not from the image.
	 */
	private boolean msgWarn, helloWarn, soundWarn, VibrateWarn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_warn_setting);
		initView();
		initListener();

	}

	private void initView() {
		setTitleRid(R.string.str_warn_title);
		img_1 = (ImageView) findViewById(R.id.img_1);
		img_2 = (ImageView) findViewById(R.id.img_2);
		img_3 = (ImageView) findViewById(R.id.img_3);
		img_4 = (ImageView) findViewById(R.id.img_4);
		// The stored values are read only here, so a value changed elsewhere while this screen is
		// open is not picked up.
		msgWarn = MyApp.getmInstance().getMsgNotifa();
		helloWarn = MyApp.getmInstance().getHelloNotifa();
		soundWarn = MyApp.getmInstance().getSound();
		VibrateWarn = MyApp.getmInstance().getVibrate();
		if (msgWarn) {
			img_1.setImageResource(R.drawable.on);
		} else {
			img_1.setImageResource(R.drawable.off);
		}

		if (helloWarn) {
			img_2.setImageResource(R.drawable.on);
		} else {
			img_2.setImageResource(R.drawable.off);
		}

		if (soundWarn) {
			img_3.setImageResource(R.drawable.on);
		} else {
			img_3.setImageResource(R.drawable.off);
		}
		if (VibrateWarn) {
			img_4.setImageResource(R.drawable.on);
		} else {
			img_4.setImageResource(R.drawable.off);
		}
	}

	private void initListener() {
		img_1.setOnClickListener(this);
		img_2.setOnClickListener(this);
		img_3.setOnClickListener(this);
		img_4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case inverts its flag and persists the inverted value; for example, sound on
		// becomes off, shows the off image and stores false.
		switch (v.getId()) {
		case R.id.img_1:
			if (msgWarn) {
				msgWarn = false;
				img_1.setImageResource(R.drawable.off);
				MyApp.getmInstance().remeberMsgNotifa(msgWarn);
			} else {
				msgWarn = true;
				img_1.setImageResource(R.drawable.on);
				MyApp.getmInstance().remeberMsgNotifa(msgWarn);
			}

			break;
		case R.id.img_2:
			if (helloWarn) {
				helloWarn = false;
				img_2.setImageResource(R.drawable.off);
				MyApp.getmInstance().remeberHelloNotifa(helloWarn);
			} else {
				helloWarn = true;
				img_2.setImageResource(R.drawable.on);
				MyApp.getmInstance().remeberHelloNotifa(helloWarn);
			}
			break;
		case R.id.img_3:
			if (soundWarn) {
				soundWarn = false;
				img_3.setImageResource(R.drawable.off);
				MyApp.getmInstance().remeberSound(soundWarn);
			} else {
				soundWarn = true;
				img_3.setImageResource(R.drawable.on);
				MyApp.getmInstance().remeberSound(soundWarn);
			}
			break;
		case R.id.img_4:
			if (VibrateWarn) {
				VibrateWarn = false;
				img_4.setImageResource(R.drawable.off);
				MyApp.getmInstance().remeberVibrate(VibrateWarn);
			} else {
				VibrateWarn = true;
				img_4.setImageResource(R.drawable.on);
				MyApp.getmInstance().remeberVibrate(VibrateWarn);
			}
			break;

		default:
			break;
		}

	}

}
