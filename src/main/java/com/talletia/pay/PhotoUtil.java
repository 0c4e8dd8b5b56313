/*
 * Device model lookup and a plain GET fetch of a URL's body.
 */
package com.talletia.pay;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.Build;

public class PhotoUtil {
	private Context context;

	public PhotoUtil(Context context) {
		this.context = context;
	}

	/**
	 * 手机型号
	 */
	public String getModel() {
		// Returns "" instead of null when the model is unset.
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/**
	 * GET 请求，返回内容；失败返回空串
	 */
	public String getURLdata(String url) {
		HttpURLConnection conn = null;
		try {
			// No method is set, so HttpURLConnection sends a GET, with 20-second connect and read
			// timeouts.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined without their line breaks.
				sb.append(line);
			}
			in.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure returns "", the same value as an empty body, so callers cannot tell the
			// two apart.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
