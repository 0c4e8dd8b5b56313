// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push service, not rebuilt).
// Only the members the app calls; nothing is pushed and the registration id is empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/**
	 * Starts no push service, unlike JPush's init.
	 */
	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
