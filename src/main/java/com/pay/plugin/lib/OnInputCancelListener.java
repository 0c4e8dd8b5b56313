/*
 * Receives a cancel notice from LibServe after native code reports CMD_CANCEL.
 */
package com.pay.plugin.lib;

public interface OnInputCancelListener {
	void onInputCancel();
}
