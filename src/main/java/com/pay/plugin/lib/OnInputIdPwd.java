/*
 * Receives a non-empty account and password, plus an unchecked key, from LibServe.
 */
package com.pay.plugin.lib;

public interface OnInputIdPwd {
	void onInputIdPwd(String id,String pwd,String key);
}
