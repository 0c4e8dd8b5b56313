/*
 * Bridges a native dialog library and Java listeners for payment-password, password-change,
 * password-setup, account-and-password and cancel input. Native code reports input through
 * callbackInt as a command code plus three strings. callbackInt packs them into a Bundle under
 * command-specific keys and posts a Message to inputHandler. The handler checks the strings for
 * that command and calls the matching listener if one is set; otherwise it drops the input.
 */
package com.pay.plugin.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class LibServe {
	
	static{
		// Runs once when the class is initialized, so the native methods below are bound before
		// any instance exists; if loading fails, class initialization fails with it.
		System.loadLibrary("pay");
	}
	static String TAG = LibServe.class.getName();
	private Context con;
	OnInputCancelListener onInputCancel;
	private OnInputModifyPwdListener onInputModify;
	private OnInputPayPwdListener onInputPay;
	private OnInputRegPwdListener onInputReg;
	private OnInputIdPwd onInputIdPwd;
	/**
	 * Bundle keys shared by callbackInt and inputHandler; a key's meaning depends on the command,
	 * e.g. CMD_REG_PWD stores its first argument under NEW_PWD.
	 */
	String ORIGIN_PWD = "orgKey";
	String NEW_PWD = "newKey";
	String CONFIRM_PWD = "confirmKey";
	String ID = "id";
	String EXTRA_VALUE = "extra";
	/**
	 * A new password equal to this string is rejected by the password-change and password-setup
	 * checks in inputHandler.
	 */
	String ERROR_FORMAT = "-1";
	
	/**
	 * Command codes used both as callbackInt's cmd and as Message.what; any other value is ignored
	 * at both stages.
	 */
	final int CMD_INVALIDATE = 1;
	final int CMD_MODIFY_PWD = 2;
	final int CMD_REG_PWD = 3;
	final int CMD_CANCEL = 4;
	final int CMD_INPUT_ID_PWD = 5;
	public String packageName;

	public LibServe(Context conArgu) {
		con = conArgu;
		packageName = con.getPackageName();
		
	}

	// Called from native code; forwards the input to the UI thread handler
	public void callbackInt(int cmd, String pwdOrigin,String pwdNew ,String pwdConfirm ){
		Log.e(TAG, "call back" + "cmd=" + cmd);
		Bundle bund = new Bundle();
		switch (cmd) {
		case CMD_INVALIDATE:
			bund.putString(ORIGIN_PWD, pwdOrigin);
			sendMsg(CMD_INVALIDATE, bund);
			break;
		case CMD_MODIFY_PWD:			
			bund.putString(ORIGIN_PWD, pwdOrigin);
			bund.putString(NEW_PWD, pwdNew);
			bund.putString(CONFIRM_PWD, pwdConfirm);
			sendMsg(CMD_MODIFY_PWD, bund);
			break;
		// Arguments shift here: the first is the new password, the second its confirmation and the
		// third an extra value passed through unchecked to the listener.
		case CMD_REG_PWD:
			bund.putString(NEW_PWD, pwdOrigin);
			bund.putString(CONFIRM_PWD, pwdNew);
			bund.putString(EXTRA_VALUE, pwdConfirm);
			sendMsg(CMD_REG_PWD, bund);
			break;
		case CMD_CANCEL:
			sendMsg(CMD_CANCEL, bund);
			break;
		case CMD_INPUT_ID_PWD:
			bund.putString(ID, pwdOrigin);
			bund.putString(NEW_PWD, pwdNew);
			bund.putString(EXTRA_VALUE, pwdConfirm);
			sendMsg(CMD_INPUT_ID_PWD, bund);
			break;

		default:
			break;
		}
	}

	private void sendMsg(int cmd,Bundle bund){
		Message msg = new Message();
		msg.what = cmd;
		msg.setData(bund);
		inputHandler.sendMessage(msg);
	}
	
	/**
	 * Built with the no-argument Handler constructor during field initialization, so it binds to
	 * the Looper of the thread that constructs LibServe; that thread must have a Looper, and every
	 * listener call runs on it even when callbackInt runs elsewhere.
	 */
	Handler inputHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String pwdOri ;
			String pwdNew ;
			String pwdConfirm;
			Bundle bund = null;
			switch(msg.what){
			case CMD_INVALIDATE:
				bund = msg.getData();
				pwdNew = bund.getString(ORIGIN_PWD);
				if (!TextUtils.isEmpty(pwdNew)) {
					if (onInputPay != null) {
						onInputPay.onInputPayPwd(msg.getData().getString(ORIGIN_PWD));
					}
				} else {
					return;
				}
				break;
			case CMD_MODIFY_PWD:
				bund = msg.getData();
				pwdOri = bund.getString(ORIGIN_PWD);
				pwdNew = bund.getString(NEW_PWD);
				pwdConfirm = bund.getString(CONFIRM_PWD);
				// Forwards only when the original password is non-empty, the new one is neither
				// empty nor ERROR_FORMAT, and the confirmation matches exactly; e.g. new "1234"
				// with confirmation "1243" is dropped without notifying anyone.
				if (!TextUtils.isEmpty(pwdOri)&&!pwdNew.equals(ERROR_FORMAT) && !TextUtils.isEmpty(pwdNew)&&pwdNew.equals(pwdConfirm)) {
					if (onInputModify != null) {
						onInputModify.onInputModifyPwd(pwdOri, pwdNew);
					}
				} else {
					return;
				}
				break;
			case  CMD_REG_PWD:
				bund = msg.getData();
				pwdNew = bund.getString(NEW_PWD);
				pwdConfirm = bund.getString(CONFIRM_PWD);
				// Same rule without the original-password check; the extra value is passed along
				// without any check.
				if (!TextUtils.isEmpty(pwdNew)&&!pwdNew.equals(ERROR_FORMAT) &&pwdNew.equals(pwdConfirm)) {
					if (onInputReg != null) {
						onInputReg.onInputRegPwd(msg.getData().getString(NEW_PWD),bund.getString(EXTRA_VALUE));
					}
				} else {
					return;
				}
				break;
			case CMD_CANCEL:
				if (onInputCancel != null) {
					onInputCancel.onInputCancel();
				}
				break;
			case CMD_INPUT_ID_PWD:
				bund = msg.getData();
				pwdOri = bund.getString(ID);
				pwdNew = bund.getString(NEW_PWD);
				String key = bund.getString(EXTRA_VALUE);
				// Unlike the other commands, missing input is reported to the user with a short
				// toast instead of being dropped silently; the account is checked before the
				// password.
				if (TextUtils.isEmpty(pwdOri)) {
					Toast.makeText(con, "请输入账户名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(pwdNew)) {
					Toast.makeText(con, "请输入支付密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (onInputIdPwd != null) {
					onInputIdPwd.onInputIdPwd(pwdOri, pwdNew,key);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void setOnInputPayPwd(OnInputPayPwdListener onInputArgu) {
		onInputPay = onInputArgu;
	}

	public void setOnInputModifyPwd(OnInputModifyPwdListener onInputArgu) {
		onInputModify = onInputArgu;
	}

	public void setOnInputRegPwd(OnInputRegPwdListener onInputArgu) {
		onInputReg = onInputArgu;
	}
	
	public void setOnInputCancelPwd(OnInputCancelListener onInputArgu) {
		onInputCancel = onInputArgu;
	}
	
	public void setOnInputIdPwd(OnInputIdPwd onInputArgu) {
		onInputIdPwd = onInputArgu;
	}

	
	public native Dialog showDialog(Context con, LibServe serve, String texturl, String amount);
	
	/**
	 * 点卡充值对话框
	 * 
	 * @param con
	 *            对话框依赖的context
	 * @param serve
	 *            回调的Listener
	 * @return 对话框
	 */
	
	public native Dialog cardCharge(Context con, LibServe serve, String texturl, String amount);
	
	/**
	 * 修改支付密码对话框
	 * 
	 * @param con
	 *            对话框依赖的context
	 * @param serve
	 *            回调的Listener
	 * @return 对话框
	 */

	public native Dialog modifyPwdPay(Context con, LibServe serve, String texturl, String amount);
	
	/**
	 * 本地账户对话框
	 * 
	 * @param con
	 *            对话框依赖的context
	 * @param serve
	 *            回调的Listener
	 * @return 对话框
	 */
	
	public native Dialog showPayIdPwd(Context con, LibServe serve, String texturl, String amount);
	
	/**
	 * 设置密码对话框
	 * 
	 * @param con
	 *            对话框依赖的context
	 * @param serve
	 *            回调的Listener
	 * @return 对话框
	 */
	
	
	public native Dialog showRegPwd(Context con, LibServe serve, String texturl, String amount);

	public native void dismissDialog();
}
