/*
 * Wraps one MediaRecorder that records the microphone as AMR narrowband into a named file under
 * MyApp's sound directory; start, getAmplitude and stop all decide by whether mRecorder is null.
 */
package com.nordezo.tools;

import android.media.MediaRecorder;

import com.nordezo.config.MyApp;

import java.io.IOException;

/**
 * 录音：AMR 格式写到 MyApp 的声音目录下，录音时可以读音量
 */
public class SoundMeter {
	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，文件为 MyApp.soundFile + "/" + name
	 */
	public void start(String name) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(MyApp.getmInstance().soundFile + "/" + name);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed prepare or start releases and clears the recorder, so stop and getAmplitude
			// then treat it as not recording.
			mRecorder.release();
			mRecorder = null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音；没有在录音时什么也不做
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				// stop can throw when nothing was captured; the recorder is released either way.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量，约 0 到 12
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude reports the peak since its previous call; a peak of 5400 returns
			// 2.0.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
