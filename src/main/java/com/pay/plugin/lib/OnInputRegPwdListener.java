/*
 * Receives a checked new password and an unchecked extra value from LibServe.
 */
package com.pay.plugin.lib;

public interface OnInputRegPwdListener {
	void onInputRegPwd(String pwd,String extra);
}
