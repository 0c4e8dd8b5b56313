/*
 * DES cipher in ECB mode with PKCS5 padding, keyed once in the constructor; encrypt returns hex
 * text and decrypt takes hex text back.
 */
package com.pay.plugin.secure;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密：密钥取字符串的前8个字节（不足补0），密文为十六进制字符串
 */
public class DESPlus {

	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public DESPlus(String strKey) throws Exception {
		// For example, key "abc" gives bytes 61 62 63 followed by five zeros, and "abcdefghij"
		// keeps only "abcdefgh".
		Key key = getKey(strKey.getBytes("UTF-8"));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// Both ciphers are initialized once and reused; doFinal resets each one, so repeated calls
		// work.
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String strIn) throws Exception {
		// Padding rounds the output up to whole 8-byte blocks, so "abc" encrypts to 8 bytes, which
		// is 16 hex characters.
		return byteArr2HexStr(encryptCipher.doFinal(strIn.getBytes("UTF-8")));
	}

	public String decrypt(String strIn) throws Exception {
		return new String(decryptCipher.doFinal(hexStr2ByteArr(strIn)), "UTF-8");
	}

	private Key getKey(byte[] arrBTmp) {
		byte[] arrB = new byte[8];
		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}
		return new SecretKeySpec(arrB, "DES");
	}

	private static String byteArr2HexStr(byte[] arrB) {
		StringBuffer sb = new StringBuffer(arrB.length * 2);
		for (int i = 0; i < arrB.length; i++) {
			// OR-ing with 0x100 forces three hex digits, and substring(1) keeps the last two; for
			// example 0x0a becomes "10a" and then "0a".
			sb.append(Integer.toHexString((arrB[i] & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	private static byte[] hexStr2ByteArr(String strIn) {
		// Each byte takes two characters; an odd trailing character is ignored.
		byte[] arrOut = new byte[strIn.length() / 2];
		for (int i = 0; i < arrOut.length; i++) {
			// parseInt gives 0 to 255, and the cast wraps; for example "ff" gives 255, stored as
			// -1.
			arrOut[i] = (byte) Integer.parseInt(strIn.substring(i * 2, i * 2 + 2), 16);
		}
		return arrOut;
	}
}
