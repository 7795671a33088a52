/*
 * Shows the red packet help page from the EAS host in a WebView with JavaScript enabled, with a
 * progress bar over it. Clicked links open in the same WebView. The back key steps back through
 * the WebView history before it leaves the screen. The bar tracks loading progress and hides when
 * a page reaches 100.
 */
package com.evrerel.chinamobile.redpacket.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.smackx.XMPPLoginConfig;

/**
 * 
 * 常见问题.
 * 
 */
public class NormalQuestionsActivity extends Activity {
	
	ProgressBar pb;
	private WebView web;
	private String url="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The EAS server's help page, loaded once the views below are set up.
		url = "http://" + XMPPLoginConfig.getInstance().getEasHost() + "/views/redEnvelop_readme.html";
		setContentView(R.layout.activity_normal_questions);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		
		web = (WebView) findViewById(R.id.webView1);
		web.setWebViewClient(new webViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebViewChromeClient());
		web.loadUrl(url);

	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLogger.getLogger("approve").d("shouldOverrideUrlLoading url: "+url);
			pb.setVisibility(View.VISIBLE);
			view.loadUrl(url);
			return true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back goes to the previous page and resets the bar to 0;
		// otherwise the default handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack();
			pb.setProgress(0);
			pb.setVisibility(View.VISIBLE);
			return true;
		}
		
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	private class WebViewChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			pb.setProgress(newProgress);
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
