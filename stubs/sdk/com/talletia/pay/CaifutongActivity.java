/*
 * Stand-in for the Tenpay (财付通) pay screen (the Tenpay service is not rebuilt).
 * Answers at once: result code 10 (paid) only when PayStandIn says paid, else RESULT_CANCELED.
 */
package com.talletia.pay;

import android.app.Activity;
import android.os.Bundle;

public class CaifutongActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(PayStandIn.isPaid() ? 10 : RESULT_CANCELED);
		finish();
	}
}
