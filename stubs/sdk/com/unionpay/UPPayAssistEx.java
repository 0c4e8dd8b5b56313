/*
 * Stand-in for the UnionPay pay-plugin helper (UnionPay SDK, not on Maven Central; the
 * service is not rebuilt): starts the given plugin screen for request 10 with the TN.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
