/*
 * Shows a notification as a web page. The notice id from the intent is appended to the address
 * from XMPPLoginConfig.getEasAddress() and loaded in a WebView. initView must run before initData,
 * which configures the WebView it finds and relies on the progress bar the chrome client updates.
 * Links open inside the same WebView, and the back key walks its history before leaving.
 */
package com.evrerel.chinamobile.notification.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.notification.NotificationMessage;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.smackx.XMPPLoginConfig;

public class WebDetailActivity extends Activity {
	
	 private String notificationId;
    private WebView web;
    private String url = "";
    ProgressBar pb ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }
    
    /**
     * 加载网页
     */
    private void initData() {
		Bundle b = new Bundle();
		b.getParcelable("notificationMsg");
		NotificationMessage msg = getIntent().getParcelableExtra("notificationMsg");
		notificationId = msg.getMsgId();
		// No separator is added, so the address from getEasAddress must already end where "notice"
		// can follow directly.
		url = XMPPLoginConfig.getInstance().getEasAddress() + "notice?id=" + notificationId;
		// 进行网页加载的一些热点设置
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置网页支持js功能
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);   // 启用数据库
		webSettings.setBlockNetworkImage(false); //设置图片加载
		webSettings.setBlockNetworkLoads(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
		webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		int screendensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Low density maps to CLOSE and high to FAR; medium and every other density keep MEDIUM.
		switch (screendensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		
		web.setWebChromeClient(new WebViewChromeClient());
		web.setWebViewClient(new webViewClient()); //进行监听，就是调用webViewClient方法
		// Runs before loadUrl, so whatever it sets up for this url is in place for the first
		// request.
		NetworkUtil.synCookies(this, url);
		web.loadUrl(url);
	}
	/**
     * 初始化界面
     */
    private void initView(){
    	setContentView(R.layout.notification_web_detail);
    	pb = (ProgressBar)findViewById(R.id.pb);
    	pb.setMax(100);
    	web = (WebView)findViewById(R.id.webView1);
    	findViewById(R.id.main_tv_chat).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    @Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        boolean ret = false;  
        MyLogger.getLogger("").d("onKeyDown");
        // Back first steps through pages opened inside the WebView; only when there is no history
        // does the default handling close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()){  
            web.goBack();  
            ret = true;  
        }  
        else {  
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;  
    } 
    class webViewClient extends WebViewClient {
		// 重写加载网页的方法
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load in this WebView instead of an outside app; returning true stops WebView's
			// own handling of them.
			view.loadUrl(url);// 显示网页的指定的loadurl

			return true;// true表示确定执行这个拦截操作
		}
	}
    private class WebViewChromeClient extends WebChromeClient {  
         @Override  
         public void onProgressChanged(WebView view, int newProgress) {  
        	 pb.setProgress(newProgress);
        	 // The bar is hidden at 100 and nothing here shows it again, so later pages load
        	 // without it.
        	 if(newProgress == 100){
        		 pb.setVisibility(View.GONE);
        	 }
             super.onProgressChanged(view, newProgress);  
          }  
	}  
}
