/*
 * Shows the terms-of-service page in a WebView with JavaScript enabled. The page client calls
 * lockScreen(true) when a page starts loading and releaseScreen() when it finishes or fails, so
 * every load that starts is paired with a release.
 */
package com.android.pelveno;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 服务条款
 */
@SuppressLint("SetJavaScriptEnabled") @ContentView(R.layout.term)
public class TermAty extends BaseActivity {
	@ViewInject(R.id.term_web)
	private WebView myWebView;
	@ViewInject(parentId = R.id.term_topbar, value = R.id.topbar_title)
	private TextView mtv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("服务条款");
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl("http://service.example/terms.html");// 设置到网站链接
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				lockScreen(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				releaseScreen();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				releaseScreen();
			}
		});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

}
