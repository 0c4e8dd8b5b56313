/*
 * Opens the WEBURL extra in an in-page WebView, titled from the TITLE extra, with JavaScript and
 * zoom enabled. Links stay inside the same WebView, so the back key can step through its history
 * before closing the screen.
 */
package com.nordezo.zhongxing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告链接：在本页的 WebView 里打开 WEBURL
 */
public class WebAty extends BaseActivity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.web_layout);
		webView = (WebView) findViewById(R.id.webview);
		setTitleString(getIntent().getStringExtra("TITLE"));

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps navigation in this view instead of
				// handing the link to another app, which builds the history that onKeyDown walks
				// back.
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("WEBURL"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while history exists; otherwise the default back handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
