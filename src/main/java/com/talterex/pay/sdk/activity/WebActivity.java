/*
 * Shows a payment web page and turns arrival at the configured return URL into a result for the
 * app. onCreate reads the url extra, binds views by resource name, then configures and loads the
 * WebView. Its WebViewClient compares each navigation and each page start with the return URL in
 * Global.payRequestParams. A match starts an activity carrying a fixed success XML and finishes
 * this one; any other page loads in place behind a progress dialog.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talterex.pay.sdk.Global;
import com.talterex.pay.sdk.util.ProgressDialogUtil;
import com.talterex.pay.sdk.util.ResourceUtil;

public class WebActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so the anonymous WebViewClient below can log under this class name.
	 */
	protected static final String TAG = WebActivity.class.getSimpleName();

	private ImageButton mBtn_title_goback;

	private TextView mTV_title;

	protected WebView mWebView;

	protected String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ResourceUtil resolves the layout and view ids by name, so the layout must be named
		// activity_webview and define mBtn_title_goback, mTV_title and mWebView. The calls below
		// must stay in this order because setupWebView uses both url and mWebView.
		setContentView(ResourceUtil.getLayoutId(this, "activity_webview"));

		initializeData();
		initializeView();

		setupWebView();
	}

	private void initializeData() {
		url = getIntent().getStringExtra("url");
	}

	private void initializeView() {
		mBtn_title_goback = (ImageButton) findViewById(ResourceUtil.getId(this, "mBtn_title_goback"));
		mBtn_title_goback.setVisibility(View.VISIBLE);
		mBtn_title_goback.setOnClickListener(this);

		mTV_title = (TextView) findViewById(ResourceUtil.getId(this, "mTV_title"));
		mTV_title.setText(ResourceUtil.getStringId(this, "activity_webview_title"));

		mWebView = (WebView) findViewById(ResourceUtil.getId(this, "mWebView"));
	}

	private void setupWebView() {
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.requestFocus();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		// LOAD_NO_CACHE is applied only on API 19 and above, while the app cache is turned off on
		// every version.
		if (Build.VERSION.SDK_INT >= 19) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {

			// Created on the first page start that is not the return URL, then reused for later
			// pages.
			private ProgressDialogUtil progressDialogUtil;

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading.url = " + url);
				// The match is a substring test, so any URL that embeds the return URL, for
				// example in a query string, counts as a return. Returning true below stops the
				// WebView from navigating by itself, so other URLs are loaded into the same view
				// explicitly.
				if (url.contains(Global.payRequestParams.getReturnUrl())) {
					Intent intent = new Intent("chinamobile.send.redpacket");
					String msgSimu = "<?xml version='1.0' encoding='UTF-8' standalone='no' ?><PubInfo><ReturnCode>0000</ReturnCode><ReturnMsg>支付成功</ReturnMsg></PubInfo>";
					intent.putExtra("result_response", msgSimu);
					// CLEAR_TOP with SINGLE_TOP brings an existing target activity to the front,
					// clears the activities above it and hands it this intent instead of creating
					// a new instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();

				} else {
					view.loadUrl(url);
				}
				return true;
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.d(TAG, "onReceivedSslError");
				// Cancelling aborts the load on any certificate error instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The return check is repeated here because the initial loadUrl does not pass
				// through shouldOverrideUrlLoading, so a return URL loaded directly is still
				// caught.
				if (url.contains(Global.payRequestParams.getReturnUrl())) {
					Intent intent = new Intent("chinamobile.send.redpacket");
					String msgSimu = "<?xml version='1.0' encoding='UTF-8' standalone='no' ?><PubInfo><ReturnCode>0000</ReturnCode><ReturnMsg>支付成功</ReturnMsg></PubInfo>";
					intent.putExtra("result_response", msgSimu);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();

				} else {
					if (progressDialogUtil == null) {
						progressDialogUtil = new ProgressDialogUtil(WebActivity.this);
					}
					progressDialogUtil.show(ResourceUtil.getStringId(WebActivity.this, "app_progress_msg"));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog may not exist yet, for example when the first page started was the
				// return URL.
				if (progressDialogUtil != null) {
					progressDialogUtil.dismiss();
				}
			}

		});

		mWebView.loadUrl(url);
		Log.d(TAG, "loadUrl.url = " + url);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(this, "mBtn_title_goback")) {
			finish();
		}
	}

	/**
	 * 点击物理返回键，WebView返回
	 */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
