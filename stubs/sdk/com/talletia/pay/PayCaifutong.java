/*
 * Stand-in for the Tenpay (财付通) payment flow that PayCaifutong starts: it opens the Tenpay
 * stand-in screen (CaifutongActivity) for request 100, which answers unpaid unless PayStandIn says paid.
 */
package com.talletia.pay;

import android.app.Activity;
import android.content.Intent;

public class PayCaifutong {

	public PayCaifutong(Activity activity, String amount) {
		Intent intent = new Intent(activity, CaifutongActivity.class);
		intent.putExtra("amount", amount);
		activity.startActivityForResult(intent, 100);
	}
}
