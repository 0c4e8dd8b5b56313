/*
 * Shows an HTML fragment passed in the launching Intent inside a WebView, with the Intent's title
 * on the screen. onCreate wraps the fragment in a page whose style stretches images and every
 * element to full width, and showWebView loads that page. Link taps then open inside the same
 * view, and onKeyDown lets the back key step back through the WebView history before it leaves the
 * screen.
 */
package com.nordezo.zhongxing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvertSAty extends BaseActivity {

	private WebView webView;
	private String html;

	private String body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.web_layout);
		webView = (WebView) findViewById(R.id.webview);
		setTitleString(getIntent().getStringExtra("TITLE"));

		body = getIntent().getStringExtra("CONTENT");
		// The style sets every element to 100% width and auto height. A missing CONTENT extra is
		// concatenated as the text "null".
		html = "<html><body><head><style>img{ width:100% !important;} * {width: 100% !important; height: auto !important;}</style></head>"
				+ body + "</body></html>";
		Log.e("html", "---------------" + body);
		showWebView(html);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理，不需要再广播
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView(String html) {
		WebSettings ws = webView.getSettings();
		  ws.setLoadWithOverviewMode(true);
		  ws.setUseWideViewPort(true);
		  ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);  
		ws.setTextSize(WebSettings.TextSize.LARGEST);

		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.setInitialScale(5);
		// Relative links and image paths in the fragment resolve against the server base URL.
		webView.loadDataWithBaseURL(com.nordezo.inter.InterFace.getServer(), html, "text/html",
				"utf-8", null);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
