/*
 * Reacts to content changes by reading the newest unread inbox message, taking its first
 * standalone run of four to six digits and writing that into the given EditText. Nothing happens
 * once the activity is finishing. onChange is dispatched through the Handler passed to the
 * constructor, so that Handler decides which thread sets the text.
 */
package com.nordezo.service;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收到短信时，把最新一条未读短信里的验证码填进输入框
 */
public class SmsContent extends ContentObserver {
	private Activity activity;
	private EditText verifyText;

	public SmsContent(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (activity.isFinishing()) {
			return;
		}
		Cursor cursor = null;
		try {
			// Only unread messages, newest _id first, so moveToFirst lands on the latest one.
			cursor = activity.getContentResolver().query(
					Uri.parse("content://sms/inbox"), new String[] { "_id", "body" },
					"read=?", new String[] { "0" }, "_id desc");
			if (cursor != null && cursor.moveToFirst()) {
				String code = getCode(cursor.getString(cursor.getColumnIndex("body")));
				if (code != null) {
					verifyText.setText(code);
				}
			}
		} catch (SecurityException e) {
			// Without permission to read messages the query throws SecurityException; it is logged
			// and the field keeps its current text.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 短信里第一串 4 到 6 位的数字
	 */
	private static String getCode(String body) {
		if (body == null) {
			return null;
		}
		// The lookarounds stop the match from being part of a longer number: in "no 1234567"
		// nothing matches, and in "ref 12 code 4821" the match is 4821.
		Matcher m = Pattern.compile("(?<![0-9])[0-9]{4,6}(?![0-9])").matcher(body);
		return m.find() ? m.group() : null;
	}
}
