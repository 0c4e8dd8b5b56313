/*
 * Receives a non-empty payment password forwarded by LibServe.
 */
package com.pay.plugin.lib;

public interface OnInputPayPwdListener {
	void onInputPayPwd(String pwd);
}
