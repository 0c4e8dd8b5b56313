/*
 * Receives the original and new password after LibServe has checked that the confirmation matches.
 */
package com.pay.plugin.lib;

public interface OnInputModifyPwdListener {
	void onInputModifyPwd(String pwdOrigin, String pwdNew);
}
