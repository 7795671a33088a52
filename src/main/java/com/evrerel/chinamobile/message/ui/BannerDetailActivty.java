/*
 * Shows the banner title and loads the page URL of the ADInfo passed as the info extra into a
 * WebView.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.message.entity.ADInfo;

/**
 * 轮播广告详情：打开 info 的页面地址
 */
public class BannerDetailActivty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detail);
        // The caller must put an ADInfo under info; without it the next line fails.
        ADInfo info = (ADInfo) getIntent().getSerializableExtra("info");
        ((TextView) findViewById(R.id.banner_title)).setText(info.getBannerTitle());
        WebView webView = (WebView) findViewById(R.id.banner_webview);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(info.getPageUrl());
    }
}
