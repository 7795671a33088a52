/*
 * Shows a web page in a WebView, loading the URL from the launching intent with the user id, an
 * encrypted password and a platform flag appended as query parameters. The chrome client drives a
 * progress bar and sends the page's file-upload requests to a system image picker.
 * onActivityResult hands the picked image back to whichever pending WebView callback is held, then
 * clears it. Downloads go to another app through ACTION_VIEW, the back key walks the page history
 * before leaving, and lifecycle calls are forwarded to the WebView and UEProbAgent.
 */
package com.evrerel.chinamobile.discovery.innovationrace;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;

public class InnovationRaceActivity extends Activity {
    private WebView webview;
    private String url = "";
    /**
     * Pending callback of the single-Uri upload form; it is held between opening the picker and
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris; onActivityResult
     * completes it and sets it back to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Request code used to start the picker and matched again in onActivityResult.
     */
    private final int FILECHOOSER_RESULTCODE = 101;
    private ProgressBar pb;
    private TextView questions_and_answers_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        String password = RCSSharedPreferences.getPassword();
        // The parameters are joined with "?", so the incoming URL is expected to have no query of
        // its own; if the extra is absent, concatenation gives a string starting with "null".
        url = url + "?user_name=" + ProfileDO.getInstance().getUid() + "&pd=" + DESEncrypt.encrypt(password) + "&type=android";
        // 日志中不输出带密码参数的地址
        MyLogger.getLogger("InnovationRaceActivity").d("url:" + getIntent().getStringExtra("url"));
        setContentView(R.layout.activity_innovation);
        questions_and_answers_title = (TextView) findViewById(R.id.questions_and_answers_title);
        questions_and_answers_title.setText("大赛专区");
        pb = (ProgressBar) findViewById(R.id.pb_question);
        // Matches the 0 to 100 range that onProgressChanged reports.
        pb.setMax(100);
        webview = (WebView) findViewById(R.id.questions_and_answers_webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new webChromeClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.loadUrl(url);
        questions_and_answers_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * webView图片上传，intent回调
     *
     * @param requestCode 请求标志
     * @param resultCode  处理结果
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled pick or a missing Intent gives null, and null is still delivered so the
            // page's file input is not left waiting.
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            if (mFilePathCallback != null) {
                // A single picked Uri is wrapped in a one-element array; null is passed through as
                // is.
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                mFilePathCallback = null;
            }
            if (null == mUploadMessage)
                return;
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MyLogger.getLogger("").d("onKeyDown");
        // Back first steps through the WebView history; only when there is none does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class webChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);
            // The bar is hidden at 100 and nothing here shows it again, so later page loads show
            // no progress.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * webView上传图片
         *
         * @param uploadFile 表单文件
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile,
                                    String acceptType, String capture) {
            // Stores the single-Uri callback; acceptType and capture are ignored, and the picker
            // offers images only.
            mUploadMessage = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i, "完成操作需要使用"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Any earlier request still pending is completed with null before being replaced, so
            // its page does not wait forever.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            // Reuses the same picker with a null single-Uri callback, so onActivityResult fills
            // only mFilePathCallback; returning true tells the WebView this callback will be
            // answered.
            openFileChooser(null, null, null);
            return true;
        }

    }

    /**
     * 实现下载监听器
     *
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            // The download URL is opened by whatever app handles it; if none exists, the failure
            // is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MyLogger.getLogger("InnovationRaceActivity").d("no app to view download");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
        UEProbAgent.onResume(this);//统计模块初始化
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.onPause();
        UEProbAgent.onPause(this);
    }
}
