/*
 * Shows the web page whose address comes in the launching intent, after appending an encrypted
 * user id and an MD5 signature as query parameters. The chrome client moves the progress bar and,
 * when the page asks for a file, keeps the page's callback in a field and opens an image picker.
 * onActivityResult then returns the picked Uri through that field and clears it. The back key
 * steps through the page history before leaving the activity.
 */
package com.evrerel.chinamobile.discovery.workovertime;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.imageloader.MD5;

public class WorkOvertimeActivity extends Activity {

    private WebView webview;
    private String url = "";

    private ProgressBar pb;
    private TextView questions_and_answers_title;
    /**
     * These hold the page's pending file-input callbacks, at most one of each kind, and
     * onActivityResult answers and clears them.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private final int FILECHOOSER_RESULTCODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        String uid = DESEncrypt.encrypt(ProfileDO.getInstance().getUid());
        String key = "YOUR_SIGN_KEY";
        // The signature is the lowercase MD5 of the encrypted uid with the key appended, and the
        // same encrypted uid is sent next to it.
        String sign = uid + key;
        sign = MD5.Md5(sign).toLowerCase();
        url = url+"?uid=" + uid + "&sign=" + sign;
        MyLogger.getLogger("WorkOvertimeActivity").d("url:" + url);

        setContentView(R.layout.activity_work_overtime);

        questions_and_answers_title = (TextView) findViewById(R.id.questions_and_answers_title);
        questions_and_answers_title.setText("我在加班");
        pb = (ProgressBar) findViewById(R.id.pb_question);
        pb.setMax(100);
        webview = (WebView) findViewById(R.id.questions_and_answers_webView);
        webview.setWebViewClient(new webViewClient());
        webview.setWebChromeClient(new webChromeClient());
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(false);

        webview.loadUrl(url);


        questions_and_answers_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or an empty intent still answers null, and both fields are cleared so
        // the next chooser request starts fresh.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage != null) {

                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                mUploadMessage.onReceiveValue(result);
            }
            mUploadMessage = null;
            if (mFilePathCallback != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                // The newer callback takes an array, so a single picked Uri is wrapped in a
                // one-element array and no selection is sent as null.
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            }
            mFilePathCallback = null;
        }
    }


    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //遇到 baidu 的网址时关闭页面
            if (url.contains("baidu")) {
                finish();

            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    class webChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);
            // This class never shows the bar again once it is hidden at 100, so later navigations
            // show no progress.
            if (newProgress == 100) {// 网页加载完成
                pb.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Opens a chooser limited to openable images. onShowFileChooser calls this with nulls,
         * which leaves mUploadMessage null, so only the array callback is answered.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            mUploadMessage = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            WorkOvertimeActivity.this.startActivityForResult(Intent.createChooser(
                    intent, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // An earlier unanswered callback is given null before it is replaced, so the page is
            // not left waiting on it.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            openFileChooser(null, null, null);
            // Returning true tells the WebView that this activity will answer filePathCallback.
            return true;
        }
    }


    //手机返回键监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MyLogger.getLogger("").d("onKeyDown");
        // The activity closes only when the WebView has no earlier page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack(); //goBack()表示返回webView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing the lifecycle on to the WebView pauses and resumes page processing along with
        // the activity.
        webview.onResume();
        //统计
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.onPause();
        //统计
        UEProbAgent.onPause(this);
    }
}
