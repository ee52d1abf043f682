/*
 * Shows the page from the "URL" intent extra in a JavaScript-enabled WebView, with the raw URL as
 * the title until the page reports its own. Links keep loading inside this WebView. The back key
 * first walks the WebView history, and the back image closes the activity at once.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.huishijiaoyu.R;

/**
 * 内置浏览器：在WebView中打开Intent里"URL"的网页
 */
public class BrowerActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private TextView txt_title;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_brower);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading tells WebView the app has handled the URL, so it is
				// not passed to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// 标题栏显示网页标题
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				txt_title.setText(title);
			}
		});
		String url = getIntent().getStringExtra("URL");
		// The URL is a placeholder title; onReceivedTitle replaces it once the page's title
		// arrives.
		txt_title.setText(url);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 返回键先返回上一个网页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// With no WebView history left, or for any other key, the default handling runs, so the
		// back key then finishes the activity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
