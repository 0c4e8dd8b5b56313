/*
 * Converts between a map and key=value&key=value text; only values are URL-encoded and decoded.
 */
package com.talletia.pay;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MessageUtil {

	/**
	 * 参数拼成 key=value&key=value
	 */
	public static String assemblyParams(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The output order follows the map's iteration order; keys are not encoded.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// For example, {a:"x y"} becomes "a=x+y".
			sb.append(e.getKey()).append("=")
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 解析 key=value&key=value
	 */
	public static Map<String, String> resolveParams(String msg) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : msg.split("&")) {
			int i = pair.indexOf("=");
			// Pairs with no '=' or with an empty key are skipped, and a repeated key keeps its
			// last value.
			if (i > 0) {
				map.put(pair.substring(0, i),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}
}
