/*
 * Stand-in for the pay SDK's report of a paid order to the pay operator's server
 * (that service is not rebuilt): reports nothing.
 */
package com.talletia.pay;

import android.content.Context;
import android.os.AsyncTask;

public class PageTaskApp extends AsyncTask<String, Void, String> {

	public PageTaskApp(Context context) {
	}

	public PageTaskApp(Context context, String dingdan) {
	}

	public void star(String spid) {
	}

	@Override
	protected String doInBackground(String... params) {
		return null;
	}
}
