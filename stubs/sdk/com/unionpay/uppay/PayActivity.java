/*
 * Stand-in for the UnionPay pay-plugin screen (UnionPay SDK; the service is not rebuilt).
 * Answers at once with extra pay_result "cancel" (unpaid), "success" only when PayStandIn says paid.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.pay.PayStandIn;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result",
				PayStandIn.isPaid() ? "success" : "cancel"));
		finish();
	}
}
