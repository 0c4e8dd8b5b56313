/*
 * Runs a hold-to-talk voice recorder. Pressing the talk button starts a SoundMeter recording under
 * a fresh name, and releasing stops it, dismisses the dialog and hands the file path and name to
 * an onOkListern. recordState holds the state, 1 for idle and 2 for recording, so a press only
 * starts when idle and a release only finishes when recording. While recording, a Handler poll
 * reads the amplitude every 300 ms and swaps the level image; stop and onStop end both the poll
 * and the recording.
 */
package com.nordezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.config.MyApp;
import com.nordezo.tools.SoundMeter;
import com.nordezo.zhongxing.R;

/**
 * 按住说话的录音对话框
 * 
 */
public class SoundDialog extends Dialog implements View.OnTouchListener {

	private TextView tvStart;
	private ImageView imgVoice;
	private String voiceName;
	private Context context;
	private SoundMeter mSensor;

	public SoundDialog(Context context, onOkListern listener) {
		super(context, R.style.ScreenDialog);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialog_sound);
		init();
		setWidows();
		mSensor = new SoundMeter();
	}

	private void init() {
		tvStart = (TextView) findViewById(R.id.tv_talk);
		imgVoice = (ImageView) findViewById(R.id.img_voice);
		imgVoice.setImageResource(R.drawable.voice_recording0);
		tvStart.setOnTouchListener(this);
		findViewById(R.id.ibtn_cancel).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isShowing()) {
							dismiss();
						}
					}
				});
	}

	// 动态录音

	private static final int POLL_INTERVAL = 300;

	private Handler mHandler = new Handler();

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Reposts itself after each read, so polling continues until stop removes it from the handler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	/**
	 * Closing the dialog (cancel button, back key) mid-recording stops the recording and leaves
	 * the dialog idle for its next show.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (recordState == 2) {
			stop();
			tvStart.setBackgroundResource(R.drawable.shape_dialog_btn_right);
			tvStart.setText(context.getResources().getString(R.string.btn_talk));
			recordState = 1;
		}
	}

	/**
	 * The amplitude is truncated to an int and grouped in fours: 5.9 becomes 5 and shows the
	 * second image, and anything from 8 up shows the third.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
		case 2:
		case 3:
			imgVoice.setImageResource(R.drawable.voice_recording1);
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			imgVoice.setImageResource(R.drawable.voice_recording2);
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			imgVoice.setImageResource(R.drawable.voice_recording3);
			break;
		default:
			imgVoice.setImageResource(R.drawable.voice_recording3);
			break;
		}
	}

	/**
	 * 设置OK可以获得数据
	 * 
	 */
	public interface onOkListern {
		void onOk(String path, String name);
	}

	onOkListern listener;

	private void setWidows() {
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		// Width is 2/3 of the display, for example 720 on a 1080-wide screen; height keeps the
		// layout's value, and taps outside don't close the dialog.
		p.width = d.getWidth() * 2 / 3;
		this.getWindow().setAttributes(p);

		setCanceledOnTouchOutside(false);
	}

	private int recordState = 1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// Without external storage the touch is dropped with a toast, and false is returned before
		// any state changes.
		if (!Environment.getExternalStorageDirectory().exists()) {
			MyApp.getmInstance().ShowToast("No SDCard");
			return ret;
		}
		System.out.println("1");
		int[] location = new int[2];
		tvStart.getLocationInWindow(location);
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
			if (!Environment.getExternalStorageDirectory().exists()) {
				MyApp.getmInstance().ShowToast("No SDCard");
				return ret;
			}

			System.out.println("2");
			// A press counts only when it is below and to the right of the button's top-left
			// corner in window coordinates; no right or bottom bound is checked.
			if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
				System.out.println("3");
				tvStart.setBackgroundResource(R.drawable.shape_dialog_btn_right_h);
				tvStart.setText(context.getResources().getString(R.string.btn_sava));
				// The name joins the user id with the current milliseconds, so presses made at
				// different milliseconds get different file names.
				voiceName = "voice_" + MyApp.getmInstance().getUid()
						+ System.currentTimeMillis();
				start(voiceName + ".amr");
				recordState = 2;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
			System.out.println("4");
			tvStart.setBackgroundResource(R.drawable.shape_dialog_btn_right);
			tvStart.setText(context.getResources().getString(R.string.btn_talk));
			stop();
			sendSoundToService();
			recordState = 1;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the touch unconsumed by this listener.
		return false;
	}

	/**
	 * 最后执行,发送语音
	 */
	private void sendSoundToService() {
		dismiss();
		// The path joins MyApp's soundFile folder with the same name and extension that were
		// passed to start.
		String filePath = MyApp.getmInstance().soundFile + "/" + voiceName
				+ ".amr";
		listener.onOk(filePath, voiceName);
	}

}
