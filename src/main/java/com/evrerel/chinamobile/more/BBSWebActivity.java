/*
 * Shows a forum or other web page in a WebView; the intent extras "url" and "name" choose the page
 * and the title. onCreate adds a login query (user id, DES-encrypted stored password, MD5 sign) to
 * one of two member-login URLs, picked by a substring of url. When the forum's hot-guide page
 * later finishes loading, the requested url is loaded once, with isReload guarding against
 * repeats. myWebChromeClient reports progress and handles full-screen video by moving the page's
 * custom view into video_fullView. The back key closes video first, then walks the page history,
 * then leaves.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.imageloader.MD5;

/**
 * @title 校园论坛展示页面
 * @description 使用webview控件加载答疑界面
 */
public class BBSWebActivity extends Activity {

    /**
     * Request code that onActivityResult matches before handing the picked file to mUploadMessage.
     */
    private final int FILECHOOSER_RESULTCODE = 101;
    private WebView webview;
    private FrameLayout video_fullView;
    View xCustomView;
    WebChromeClient.CustomViewCallback xCustomViewCallback;
    myWebChromeClient xwebchromeclient;
    private ProgressBar pb;
    private ValueCallback<Uri> mUploadMessage;
    private TextView questions_and_answers_title;
    /**
     * Page the caller asked for. It is loaded only after the login flow reaches the hot-guide
     * page.
     */
    String mUrl = "";
    String name;

    private String mLoginUrl1 = "http://xyrj.forum.example/member-login.html";
    private String mLoginUrl2 = "http://bbs.forum.example/member-login.html";

    /**
     * Set once the post-login load of mUrl has happened, so returning to the hot-guide page does
     * not trigger it again. onCreate resets it.
     */
    private boolean isReload = false;
    private ImageView back;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on hardware acceleration for this window before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        mUrl = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");

        MyLogger.getLogger("BBSWebActivity").d("url:" + mUrl);

        setContentView(R.layout.activity_questions_and_answers);

        questions_and_answers_title = (TextView) findViewById(R.id.questions_and_answers_title);

        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        webview = (WebView) findViewById(R.id.questions_and_answers_webView);
        back = (ImageView) findViewById(R.id.rl_back);
        pb = (ProgressBar) findViewById(R.id.pb_question);
        pb.setMax(100);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every page load go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置可访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        isReload = false;

        // Display name choices for single entries: zoom support, an empty title, and a close icon
        // instead of a back arrow.
        if ("班车定位".equals(name)) {
            webSettings.setSupportZoom(true);
        }
        // 设置title
        if (!"咪咕精选".equals(name)) {
            questions_and_answers_title.setText(name);
        } else {
            questions_and_answers_title.setText("");
        }
        if("小移论坛".equals(name)){
            back.setImageResource(R.drawable.close1);
        } else {
            back.setImageResource(R.drawable.back);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        //支持插件（如Flash）
        webSettings.setPluginState(WebSettings.PluginState.ON);

        MyLogger.getLogger().e("string=" + webSettings.getUserAgentString());
        webview.setWebViewClient(new webViewClient());
        xwebchromeclient = new myWebChromeClient();
        webview.setWebChromeClient(xwebchromeclient);
        // Downloads are handed to another app as an ACTION_VIEW intent. If no app can take the
        // URL, it is logged and nothing else happens.
        webview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MyLogger.getLogger("BBSWebActivity").d("no app to view download:" + url);
                }
            }
        });
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //拼接登录参数：用户名、加密密码及签名
        String password = RCSSharedPreferences.getPassword();
        // Login query: user_name is the uid, pd is the DES-encrypted password, type is android,
        // and sign is the MD5 of uid plus encrypted password plus a fixed suffix. The server
        // presumably checks sign against the same fields.
        String mPinjie = "?user_name=" + ProfileDO.getInstance().getUid() + "&pd=" +
                DESEncrypt.encrypt(password)
                + "&type=android"
                + "&sign=" + MD5.
                Md5(ProfileDO.getInstance().getUid() + DESEncrypt.encrypt(password) + "androidSIGN_SECRET_PLACEHOLDER");

        String weburl = "";
        // The host is chosen by substring, and "xyrj" is tested first, so a URL containing both
        // words uses the first login URL. If url is empty or contains neither word, weburl stays
        // an empty string.
        if (!TextUtils.isEmpty(mUrl) && mUrl.contains("xyrj")) {
            weburl = mLoginUrl1 + mPinjie;
        } else if (!TextUtils.isEmpty(mUrl) && mUrl.contains("bbs")) {
            weburl = mLoginUrl2 + mPinjie;
        }
        webview.loadUrl(weburl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // The callback is answered with null when the picker was cancelled or returned no
            // data. It is then cleared so a later chooser request starts fresh.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
        UEProbAgent.onResume(this);
        // Forces portrait unless landscape was requested, which the two-argument onShowCustomView
        // does for video.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.onPause();
        UEProbAgent.onPause(this);
    }

    /**
     * A non-null custom view means full-screen video is showing.
     */
    public boolean inCustomView() {
        return (xCustomView != null);
    }

    /**
     * Delegates the teardown to the chrome client, then forces portrait again.
     */
    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit by masking the window flags, leaving the other flags
        // untouched.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: drop any video view, blank the page, detach both clients, then destroy.
        // webview is null afterwards.
        video_fullView.removeAllViews();
        webview.loadUrl("about:blank");
        webview.setWebChromeClient(null);
        webview.setWebViewClient(null);
        webview.destroy();
        webview = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. Any other key returns false without calling super. For
        // back, the order is: close video, then go back in page history, then default handling,
        // which finishes the activity.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
            } else if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
                webview.goBack();
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public class myWebChromeClient extends WebChromeClient {
        private View xprogressvideo;

        //获取网页加载百分比
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress values fit the bar because its max was set to 100 in onCreate. The bar
            // is hidden when a load reaches 100.
            pb.setProgress(newProgress);
            if(newProgress == 100) {
                pb.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            webview.setVisibility(View.INVISIBLE);
            if (xCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                video_fullView.addView(view);
                xCustomView = view;
                xCustomViewCallback = callback;
                video_fullView.setVisibility(View.VISIBLE);
                setFullScreen();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Same as the three-argument version, except that it first forces landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webview.setVisibility(View.INVISIBLE);
            if (xCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                video_fullView.addView(view);
                xCustomView = view;
                xCustomViewCallback = callback;
                video_fullView.setVisibility(View.VISIBLE);
                setFullScreen();
            }
        }

        @Override
        public void onHideCustomView() {
            // Returns early when nothing is shown. Otherwise it undoes the show steps: portrait,
            // remove the view, notify the saved callback, show the page again, leave fullscreen.
            if (xCustomView == null)
                return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            webview.setVisibility(View.VISIBLE);
            quitFullScreen();
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and then reused for later videos.
            if (xprogressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(BBSWebActivity.this);
                xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }
    }

    private class webViewClient extends WebViewClient {
        long startTime = 0;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 不记录查询参数中的登录凭据
            MyLogger.getLogger(BBSWebActivity.class.getSimpleName()).d("BBSSSSurl:" + (url == null ? null : url.split("\\?")[0]));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: after logging in through the bbs login URL, the site lands on the bbs
            // hot-guide page. That page triggers one load of mUrl, and isReload blocks any repeat.
            if (!isReload) {
                if (url.contains("http://xyrj.forum.example/forum.php?mod=guide&view=hot&mobile=2")
                        || url.contains("http://bbs.forum.example/forum.php?mod=guide&view=hot&mobile=2")) {
                    webview.loadUrl(mUrl);
                    isReload = true;
                }
            }
            // Splitting on '?' keeps only the part before the query string, so the login
            // parameters are not logged.
            MyLogger.getLogger("BBSWebActivity").d("SSSFFFurl:" + url.split("\\?")[0]);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }
    }

}
