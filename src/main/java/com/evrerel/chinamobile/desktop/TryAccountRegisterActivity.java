/*
 * Shows a JavaScript-enabled trial-account registration page, loaded from the address URLHandler
 * builds, and keeps every navigation inside its own WebView. Each page load is covered by a
 * loading dialog that opens when the page starts and closes when it finishes or when the activity
 * is destroyed. Tapping the title closes the screen.
 */
package com.evrerel.chinamobile.desktop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;

public class TryAccountRegisterActivity extends Activity {
    private TextView titleTextView;
    private WebView registerWebView;
    private Dialog loadPageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_account_register);
        initView();
        registerListener();
        registerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this WebView and returns true, so the system does not hand
                // the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new loading dialog is created for each page start, including redirects.
                // Any earlier one is dismissed first; onPageFinished dismisses and clears the latest one.
                if(loadPageDialog != null){
                    loadPageDialog.dismiss();
                }
                loadPageDialog = DialogFactory.getLoadingDialog(TryAccountRegisterActivity.this, "载入中...", true, null);
                loadPageDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(loadPageDialog != null && loadPageDialog.isShowing()){
                    loadPageDialog.dismiss();
                    loadPageDialog = null;
                }
            }
        });

        registerWebView.loadUrl(URLHandler.getReqeust("experience.html"));
    }

    public void initView(){
        titleTextView = (TextView)findViewById(R.id.try_account_register_title_textView);
        registerWebView = (WebView)findViewById(R.id.register_webView);
        registerWebView.getSettings().setJavaScriptEnabled(true);
    }

    public void registerListener(){
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title acts as the back control.
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a dialog left open by an unfinished load from outliving the
        // activity's window.
        if(loadPageDialog != null){
            loadPageDialog.dismiss();
            loadPageDialog = null;
        }
    }
}
