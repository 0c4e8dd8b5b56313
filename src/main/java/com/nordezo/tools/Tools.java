package com.nordezo.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 工具类
 */
public class Tools {

	/**
	 * 由相册返回的Uri取得文件路径，file://直接取路径
	 */
	public static String getFilePathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries the path, so no query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String s = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		// Other schemes are asked for their DATA column; null comes back when the provider gives
		// no cursor or no rows.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				s = cursor.getString(column_index);
			}
			cursor.close();
		}
		return s;
	}

	/**
	 * 是否大陆手机号（去掉空格、-和+86）
	 */
	public static boolean isMobileNumber(String number) {
		if (number == null) {
			return false;
		}
		String s = number.replace(" ", "").replace("-", "");
		if (s.startsWith("+86")) {
			s = s.substring(3);
		}
		// After stripping, exactly eleven digits are needed: 1, then 3 to 9, then nine more; the
		// 86 prefix is dropped only when written with +.
		return s.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 下载地址补上http://
	 */
	public static String formatUrl(String url) {
		if (url == null) {
			return "";
		}
		url = url.trim();
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		return url;
	}
}
