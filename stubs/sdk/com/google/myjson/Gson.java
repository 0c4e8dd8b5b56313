// Stand-in for the repackaged Gson (com.google.myjson) that ParasJson imports: it delegates to com.google.gson.Gson.
package com.google.myjson;

public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
