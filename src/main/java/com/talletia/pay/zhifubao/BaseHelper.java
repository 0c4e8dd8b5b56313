/*
 * Small helpers that build and show an alert dialog or a progress dialog.
 */
package com.talletia.pay.zhifubao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {

	/**
	 * 提示对话框
	 */
	public static void showDialog(Activity context, String strTitle,
			String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		// A null listener makes OK simply close the dialog.
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}

	/**
	 * 进度框
	 */
	public static ProgressDialog showProgress(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		// The dialog is shown before it is returned; the caller keeps the reference to dismiss it
		// later.
		dialog.show();
		return dialog;
	}
}
