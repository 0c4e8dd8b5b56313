/*
 * Stand-in for the Alipay helper that checks the Alipay secure-pay app is installed
 * (the Alipay service is not rebuilt): the stand-in service (MobileSecurePayer) is always there.
 */
package com.talletia.pay.zhifubao;

import android.content.Context;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
