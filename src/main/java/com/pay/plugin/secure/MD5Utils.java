/*
 * MD5 signing helpers that return 32 lowercase hex characters; the keyed forms hash the text with
 * the key appended.
 */
package com.pay.plugin.secure;

import com.pay.plugin.Data;

import java.security.MessageDigest;

/**
 * 报文签名：32位小写十六进制的 md5
 */
public class MD5Utils {

	/** md5(str) */
	public static String getSecureStrNoKey(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				// Same hex trick as in DESPlus: 16 digest bytes give 32 characters, each byte
				// zero-padded to two digits.
				sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null str, gives null instead of throwing.
			return null;
		}
	}

	/** md5(str + key) */
	public static String getSecureStr(String str, String key) {
		return getSecureStrNoKey(str + key);
	}

	/** md5(str + Data.key) */
	public static String getSecureStr(String str) {
		// A null Data.key is replaced with "", because concatenating null would append the text
		// "null".
		return getSecureStr(str, Data.key == null ? "" : Data.key);
	}
}
