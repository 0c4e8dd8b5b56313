// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (analytics, not rebuilt).
// Only the members the app calls; each does nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Each method does nothing, whereas Umeng's methods record analytics.
 */
public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
