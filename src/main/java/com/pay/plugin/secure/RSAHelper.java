/*
 * RSA helpers that turn Base64 key strings into JDK keys, encrypt text with a public key in one
 * block or in 100-byte chunks, and decrypt the chunked form with the matching private key. They
 * also generate a 2048-bit key pair and store it in Data. encryptSplit and decrypt work as a pair:
 * each chunk is Base64 encoded with Android's encoder and followed by "!", and decrypt splits on
 * that separator. Keys themselves pass through this package's Base64 class.
 */
package com.pay.plugin.secure;

import com.pay.plugin.Data;
import com.pay.plugin.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {
	
	/**
	 * PKCS#1 v1.5 padding costs 11 bytes per block, so a 2048-bit key accepts at most 245
	 * plaintext bytes per doFinal; the 100-byte chunks in encryptSplit stay well under that.
	 */
	private static final String KIND_SECURE = "RSA/ECB/PKCS1PADDING";

	public  static PublicKey getPublicKey(String key) throws Exception { 
		// Expects the Base64 of an X.509 SubjectPublicKeyInfo encoding, which is what getKeyString
		// produces for a public key.
		byte[] keyBytes = Base64.decode(key);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes); 
		KeyFactory keyFactory = KeyFactory.getInstance("RSA"); 
		PublicKey publicKey = keyFactory.generatePublic(keySpec); 
		return publicKey;
	}
	
	public static PrivateKey getPrivateKey(String key) throws Exception {
		byte[] keyBytes = Base64.decode(key);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes); 
		KeyFactory keyFactory = KeyFactory.getInstance("RSA"); 
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
		return privateKey;
	}
	
	public static String getKeyString(Key key) throws Exception {
		byte[] keyBytes = key.getEncoded();
		String s = Base64.encode(keyBytes);
		String s1 =android.util.Base64.encodeToString(keyBytes, android.util.Base64.DEFAULT); //Base64
		
		System.out.println("len="+s1.length());
		return s;
	}
	
	public static String encryptRSA(String msg,String key) throws Exception{
		Cipher cipher = Cipher.getInstance(KIND_SECURE);
		byte[] plainText = msg.getBytes();

		PublicKey pKey = getPublicKey(key);
		
		cipher.init(Cipher.ENCRYPT_MODE, pKey);
		// The whole message is encrypted as a single RSA block, so it must fit the padded size
		// limit or doFinal throws.
		byte[] enBytes = cipher.doFinal(plainText);
		
		// Android's DEFAULT flag inserts line breaks every 76 characters and adds a trailing
		// newline.
		String sSecure=new String(android.util.Base64.encode(enBytes, android.util.Base64.DEFAULT));
		return sSecure;
	}
	
	// Encrypts in 100-byte blocks; each block is Base64 encoded and followed by "!"
	public static String encryptSplit(String packets,String key) throws Exception{
		Cipher cipher = Cipher.getInstance(KIND_SECURE);
		byte[] plainText = packets.getBytes();
		
		PublicKey pKey = getPublicKey(key);
		
		cipher.init(Cipher.ENCRYPT_MODE, pKey);
		StringBuilder sb = new StringBuilder();
		
		// Worked example: 250 bytes give chunks 0-99, 100-199 and 200-249, so three cipher blocks,
		// each Base64 encoded and followed by "!". The cipher is reused because each doFinal
		// resets it to its initialized state.
		for (int i = 0; i < plainText.length; i+=100) {
			byte[] doFinal;
			byte[] temp;
			if (plainText.length - i < 100) {
				temp = Utils.getSomeArray(plainText, i, plainText.length-i);
				doFinal = cipher.doFinal(temp);
			}else{
				temp = Utils.getSomeArray(plainText, i, 100);
				doFinal = cipher.doFinal(temp);
			}
			sb.append(new String(android.util.Base64.encodeToString(doFinal, android.util.Base64.DEFAULT)));
			sb.append("!");
		}
		System.out.println(sb.toString());
		return sb.toString();
	}
	
	public static String decrypt(String packets, String pkey) throws Exception {
		Cipher cipher = Cipher.getInstance(KIND_SECURE);
		Key key = getPrivateKey(pkey);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// String.split drops the trailing empty element left by the final "!", so the 250-byte
		// example yields exactly three segments; the Android decoder skips the line breaks inside
		// each segment.
		String[] arr = packets.split("!");
		ByteArrayOutputStream out = new ByteArrayOutputStream(); // 各块的字节拼齐后再解码，跨块的字符不被拆开
		for (int i = 0; i < arr.length; i++) {
			byte[] plainText = android.util.Base64.decode(arr[i], android.util.Base64.DEFAULT);
			byte[] doFinal = cipher.doFinal(plainText);
			out.write(doFinal);
		}
		return out.toString();
	}
	
	public static void generateKey() {
		try {
	        KeyPairGenerator keyPairGen =KeyPairGenerator.getInstance("RSA");  
	        keyPairGen.initialize(2048);
	        
			KeyPair keyPair = keyPairGen.generateKeyPair();
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
			
			try {
				String publicKeyString = getKeyString(publicKey);
				// Both keys are stored in Data in this package's Base64 form, the form
				// getPublicKey and getPrivateKey accept. Any failure is only printed, which can
				// leave Data unchanged or only partly updated.
				Data.plugin_public_key = publicKeyString;
				System.out.println("public:\n" + publicKeyString);
				String privateKeyString = getKeyString(privateKey);
				Data.plugin_private_key = privateKeyString;
				
				Data.plugin_public_key = publicKeyString;
				
				System.out.println("public:\n" + publicKeyString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
}
	
	
}
