/*
 * Wraps DESPlus encryption and decryption of strings, using either the shared Data.key or a key
 * supplied by the caller.
 */
package com.pay.plugin.secure;

import com.pay.plugin.Data;

public class CipherUtil {
	public static String encryptData( String encryptdata) throws Exception {
		String encryptReturn=null;
		try {
			DESPlus desPlus = new DESPlus(Data.key);
			encryptReturn=desPlus.encrypt(encryptdata);
		} catch (Exception e) {
			e.printStackTrace();
			encryptReturn ="";
			return encryptReturn;
		}
		return encryptReturn;
	}
	

	public static String decryptData(String decryptdata) throws Exception {
		DESPlus desPlus = new DESPlus(Data.key);
		return desPlus.decrypt(decryptdata);
	}
	
	public static String encryptData( String encryptdata, String plugin_key) throws Exception {
		String encryptReturn=null;
		try {
			DESPlus desPlus = new DESPlus(plugin_key);
			encryptReturn = desPlus.encrypt(encryptdata);
		} catch (Exception e) {
			e.printStackTrace();
			encryptReturn ="";
			return encryptReturn;
		}
		return encryptReturn;
	}

	public static String decryptData(String decryptdata, String plugin_key) throws Exception {
		DESPlus desPlus = new DESPlus(plugin_key);
		return desPlus.decrypt(decryptdata);

	}

}
