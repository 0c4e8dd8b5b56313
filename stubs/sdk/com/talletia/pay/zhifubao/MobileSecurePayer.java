/*
 * Stand-in for the Alipay secure-pay service client (the Alipay service is not rebuilt).
 * Posts the pay result to the caller's Handler: status 6001 (cancelled, unpaid),
 * 9000 only when PayStandIn says paid.
 */
package com.talletia.pay.zhifubao;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.talletia.pay.PayStandIn;

public class MobileSecurePayer {

	public boolean pay(String strOrderInfo, Handler callback, int myWhat, Activity activity) {
		Message msg = new Message();
		msg.what = myWhat;
		msg.obj = "resultStatus={" + (PayStandIn.isPaid() ? "9000" : "6001") + "};memo={};result={}";
		callback.sendMessage(msg);
		return true;
	}
}
