/*
 * Performs an HTTPS GET and returns the first line of the response body. Each call first replaces
 * the process-wide default hostname verifier and SSL socket factory on HttpsURLConnection, so
 * every HttpsURLConnection opened later in the process inherits them. The nested hostname verifier
 * accepts a host only when its name equals SignPack.LOCALE_IP.
 */
package com.pay.plugin.utils;

import android.util.Log;

import com.pay.plugin.SignPack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class HttpsUtil {

	private static String TAG=HttpsUtil.class.getName();
	/**
	 * Used as both the connect and the read timeout: 1000*40 = 40000 ms, or 40 seconds. It is
	 * public and mutable, so a change applies to every later call.
	 */
	public static int connTimeout=1000*40;
	
	
	/**
	 * Ignores url and always returns the same fixed 34-character string without touching the
	 * network.
	 */
	public static String requestGetTest(String url){
		return "test123456789012345678901234567890";
	}
	/**
	 * 发送请求
	 */
	public static String requestGet(String url) {
		// Returns only the first line of the body. It returns null when the body is empty or when
		// any exception occurs; timeouts are logged and other exceptions are dropped silently.
		Log.e(TAG,"request:"+url);
		HostnameVerifier hnv = new MyHostnameVerifier();
		SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null); // 平台默认的证书校验
		} catch (KeyManagementException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// These static setters change the defaults for all HttpsURLConnection instances created
		// afterwards, not just the one opened below.
		HttpsURLConnection.setDefaultHostnameVerifier(hnv);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		HttpsURLConnection urlCon = null;
		BufferedReader in = null;
		String		line = null;
		try {
			urlCon = (HttpsURLConnection) (new URL(url)).openConnection();
			urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			urlCon.setRequestMethod("GET");
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setConnectTimeout(connTimeout);
			urlCon.setReadTimeout(connTimeout);
			urlCon.connect();
			// An empty request body is opened, flushed and closed before the response stream is
			// read.
			OutputStream outStream = urlCon.getOutputStream();
			outStream.flush();
			outStream.close();

			in = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
			// Only one line is read, and any further lines of the response are discarded.
			line = in.readLine();
			if (line != null) {
				Log.e(TAG, "server ret:" + line);
			} else {
				// 关闭缓冲流
				in.close();
			}
		}
		catch (SocketTimeoutException e)
		{
			Log.e("", "requestGet--SocketTimeoutException");
		} 
		catch (Exception e) {
		}
		return line;
	}

	static class MyHostnameVerifier implements HostnameVerifier {
		/**
		 * Compared with equals, so a host passes only when its string exactly matches this value;
		 * a name that resolves to the same address is rejected.
		 */
		private static final Object SER_IP = SignPack.LOCALE_IP;

		@Override
		public boolean verify(String hostname, SSLSession session) {
			if (hostname.equals(SER_IP))
				return true;
			else
				return false;
		}
	}

	/**
	 * Both check methods have empty bodies and so return without throwing for any chain;
	 * getAcceptedIssuers reports no issuers.
	 */
	static class MyX509TrustManager implements X509TrustManager {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
	
}
