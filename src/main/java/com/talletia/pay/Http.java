/*
 * Sends a form-encoded UTF-8 POST and returns the response body as one string; every failure
 * propagates to the caller.
 */
package com.talletia.pay;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

	/**
	 * POST 请求，返回内容
	 */
	public static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The whole body is written and closed before reading, because the request must be
			// complete before the response can be read.
			out.write(body.getBytes("UTF-8"));
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				// readLine drops line breaks, so a multi-line response is joined without
				// separators.
				sb.append(line);
			}
			in.close();
			return sb.toString();
		} finally {
			conn.disconnect();
		}
	}
}
