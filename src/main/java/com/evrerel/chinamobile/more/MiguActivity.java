/*
 * Shows one web page in a WebView, with the URL and a display name read from the intent extras.
 * The name decides zoom support, the title text, the back-button style and the soft-input mode. On
 * a load error, the WebViewClient swaps the page for a reload panel, and onReload brings the page
 * back. The WebChromeClient subclass drives the progress bar, moves full-screen video into a
 * separate frame, and opens an image picker. The video view and its callback live in shared fields
 * read by inCustomView, hideCustomView and the back key. Picker results return through
 * onActivityResult, and every other activity result goes to the JavaScript bridge object.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.BBSJsInterface;
import com.evrerel.chinamobile.util.MyLogger;

/**
 * 通用网页页面，标题与行为由传入的 name 决定
 */
public class MiguActivity extends Activity {
    /**
     * Start page taken from the "url" extra. It is loaded again by onReload and by the back button
     * when the finish icon is visible.
     */
    String url;

	private ImageView back;
    private WebView webview;

	private FrameLayout video_fullView;// 视频播放全屏
    private Button btnReload;// 重新加载按钮
    private TextView questions_and_answers_title;// title
    private RelativeLayout rlLoadFailed;// 页面加载失败
    /**
     * Set by showloadFailed and cleared by onReload. While it is true, the back button finishes
     * the activity.
     */
    private boolean isLoadFailed;// 是否加载失败
    
    private ProgressBar pb;
    
    /**
     * Upload callback from the older openFileChooser path. onActivityResult delivers to it once
     * and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback from onShowFileChooser. It is cleared after one delivery in onActivityResult.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    public static final int PICTRUE_CHOOSE_REQUEST_CODE = 1000;
    /**
     * Request code for the image picker. onActivityResult uses it to tell picker results apart
     * from results forwarded to the JavaScript bridge.
     */
    private final int FILECHOOSER_RESULTCODE = 101;
    private BBSJsInterface bbsJsInterface;
    
    //重新定义的类继承WebChromeClient 
    myWebChromeClient xwebchromeclient;  
    //全屏时视频加载view 
    private View xprogressvideo;  
    //网页视频全屏时显示的view 
    View xCustomView;  
    /**
     * Kept so onHideCustomView can tell the WebView the custom view was dismissed.
     */
    WebChromeClient.CustomViewCallback xCustomViewCallback;  
    
    private ImageView ivFinish;// finish页面
    
    String name;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        // 不记录查询参数中的登录凭据
        MyLogger.getLogger("QuestionsAndAnswersActivity").d("url:" + String.valueOf(url).split("\\?")[0]);
        setContentView(R.layout.activity_questions_and_answers);
        
        rlLoadFailed = (RelativeLayout) findViewById(R.id.rl_load_failed);
    	rlLoadFailed.setVisibility(View.GONE);
		
    	btnReload = (Button) findViewById(R.id.btn_loading_failed);
        questions_and_answers_title = (TextView) findViewById(R.id.questions_and_answers_title);
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        webview = (WebView) findViewById(R.id.questions_and_answers_webView);
        back = (ImageView) findViewById(R.id.rl_back);
        ivFinish = (ImageView) findViewById(R.id.iv_finish);
        pb = (ProgressBar) findViewById(R.id.pb_question);
        // WebChromeClient reports progress from 0 to 100, so onProgressChanged can pass its value
        // straight to the bar.
        pb.setMax(100);
        WebSettings webSettings = webview.getSettings();  
        webSettings.setJavaScriptEnabled(true);
        // Every page load goes to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true); // 允许访问文件 
        webSettings.setDatabaseEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);//设置自动加载图片
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持自动弹出窗口
        webSettings.setDomStorageEnabled(true);// 缓存HTML5
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Zoom and the built-in zoom controls are on only for this one name; every other name gets
        // a fixed-scale page.
        if("班车定位".equals(name)){
        	webSettings.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
            webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        }else{
        	webSettings.setSupportZoom(false);//支持缩放，默认为true。是下面那个的前提。
            webSettings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，则该WebView不可缩放
        }

        
        // Every name except this one is shown as the title, and this one gets an empty title.
        if(!"咪咕精选".equals(name)){
        	questions_and_answers_title.setText(name);// 设置标题 
        }else{
        	questions_and_answers_title.setText("");// 设置标题 
        }
        
        // isEmpty guards a null name before contains is called. Names containing this word show
        // the finish icon, which also changes what the back button does.
        if(!TextUtils.isEmpty(name) && name.contains("论坛")){
        	ivFinish.setVisibility(View.VISIBLE);
        }else{
        	back.setImageResource(R.drawable.back);
        }
        
        // Pan mode leaves the layout size unchanged and slides the window so the focused input
        // stays visible. Resize mode shrinks the layout instead.
        if("工作日志".equals(name)){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//输入框顶在下面
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );//界面被挤占
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);  
        webSettings.setLoadWithOverviewMode(true);  
        webSettings.setPluginState(WebSettings.PluginState.ON);//支持插件
        
        String string = webSettings.getUserAgentString();   //可用于客户端判断
        MyLogger.getLogger().e("string="+string);
        
        webview.setWebViewClient(new webViewClient());  
        xwebchromeclient = new myWebChromeClient();
        webview.setWebChromeClient(xwebchromeclient);
        // 主要在此处进行交互
        bbsJsInterface = new BBSJsInterface(MiguActivity.this, webview);
        // The same bridge object is registered under two JavaScript names, so page script can
        // reach it as either window.show or window.approval.
        webview.addJavascriptInterface(bbsJsInterface, "show");
        webview.addJavascriptInterface(bbsJsInterface, "approval");

        // 下载链接交给系统打开
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to whichever app handles ACTION_VIEW for the URL. If no app
                // can handle it, the download is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MyLogger.getLogger("MiguActivity").d("no app to view download");
                }
            }
        });

        // With the finish icon visible, back reloads the start URL instead of stepping through
        // history. Otherwise back steps through WebView history and finishes once none is left.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 工作日志点击返回时就直接退出
            	if("工作日志".equals(name)){
            		finish();
            	}
            	if(isLoadFailed){
            		finish();
            	}
            	if(ivFinish.getVisibility() == View.VISIBLE){
            		webview.loadUrl(url);
            	}else{
            		if (webview.canGoBack()) {
                		webview.goBack();
                	} else {
                		finish();
                	}
            	}
            }
        });
        
        ivFinish.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		finish();
        	}
        });

        webview.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // result is null when the picker was cancelled or returned no data. The array-based
        // callback then gets a null array, and otherwise it gets a one-element array.
        if (requestCode == FILECHOOSER_RESULTCODE) { // Android>=
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                mFilePathCallback = null;
            }
            if (null == mUploadMessage)
                return;
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            // Every other request code goes to the JavaScript bridge, with the request code and
            // data but not the result code.
            if(bbsJsInterface != null){
            	bbsJsInterface.onActivityResult(requestCode, data);
            }
        }
    }

    /**
     * Of the overridden callbacks, only onReceivedError adds behaviour; the rest just call super.
     */
    private class webViewClient extends WebViewClient {
    	
    	long startTime = 0;
    	
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// Any reported load error replaces the page with the reload panel.
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	// 显示重新加载失败		
        	showloadFailed();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }
    
    
    /**
     * 重新加载页面
     * @param view	view
     */
	public void onReload(View view){
		// Reverses showloadFailed step by step and then loads the start URL again.
		isLoadFailed = false;
		rlLoadFailed.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		webview.setVisibility(View.VISIBLE);
		webview.loadUrl(url);
	}
	
	/**
	 * 显示页面重新加载
	 */
	private void showloadFailed(){
		// Hides both the progress bar and the WebView so that only the reload panel is left on
		// screen.
		isLoadFailed = true;
		pb.setVisibility(View.INVISIBLE);
		webview.setVisibility(View.GONE);
		rlLoadFailed.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		webview.onResume();
		UEProbAgent.onResume(this);
        // Forces portrait unless landscape is currently requested, as it is during full-screen
        // video started through the two-argument onShowCustomView.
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
	
	
	public boolean inCustomView(){
		return (xCustomView != null);
	}
	  
	/**
	 * 隐藏视频  
	 */
	public void hideCustomView() {
	    // Undoes full screen through the chrome client and then forces portrait.
	    xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	  
	/**
	 * 处理加载进度、视频全屏和文件选择
	 *
	 */
	public class myWebChromeClient extends WebChromeClient {
	    @Override
	    public void onProgressChanged(WebView view, int newProgress)  
	    {  
	        pb.setProgress(newProgress);
	        // The bar hides only when progress reaches exactly 100.
	        if(newProgress==100){
	        	pb.setVisibility(View.GONE);
	        }
	        super.onProgressChanged(view, newProgress);  
	    }  
	      
	    @Override
	    public void onShowCustomView(View view,int requestedOrientation, CustomViewCallback callback)  
	    {  
	        // if a view already exists then immediately terminate the new one  
	        webview.setVisibility(View.INVISIBLE);  
	        if (xCustomView != null) {  
	            callback.onCustomViewHidden();  
	            return;  
	        }  
	          
	        video_fullView.addView(view);  
	        xCustomView = view;  
	        xCustomViewCallback = callback;  
	        video_fullView.setVisibility(View.VISIBLE);  
	        setFullScreen();
	    }  
	  
	    @Override  
	    public void onShowCustomView(View view,CustomViewCallback callback) {  
	        // This overload forces landscape before showing the video, while the three-argument
	        // overload keeps the current orientation.
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        
	        // if a view already exists then immediately terminate the new one  
	        webview.setVisibility(View.INVISIBLE);  
	        if (xCustomView != null) {  
	            callback.onCustomViewHidden();  
	            return;  
	        }  
	  
	        video_fullView.addView(view);  
	        xCustomView = view;  
	        xCustomViewCallback = callback;  
	        video_fullView.setVisibility(View.VISIBLE);  
	        setFullScreen();
	    }  
	  
	    @Override
	    public void onHideCustomView() {  
	        // Nothing is showing, so there is nothing to undo. The callback is not called.
	        if (xCustomView == null)//不是全屏播放状态  
	            return;  
	          
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        // The view is detached and the field cleared first. Only then is the WebView notified
	        // and the page shown again.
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
	          
	        // Inflated with a null parent, because WebView attaches the returned view itself.
	        if (xprogressvideo == null) {  
	            LayoutInflater inflater = LayoutInflater.from(MiguActivity.this);  
	            xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);  
	        }  
	        return xprogressvideo;  
	    }  
	  
	      
	      
	    /**
	     * Not an override: older platform WebView versions call this method. Above API level 19 it
	     * ignores the call, and uploads go through onShowFileChooser.
	     */
	    public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {  
	        if(Build.VERSION.SDK_INT<=19){
	        mUploadMessage = uploadMsg;
	        showFileChooser();
	        }
	    }

	    @Override
	    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
	                                     FileChooserParams fileChooserParams) {
	        // An earlier pending request is answered with null before it is replaced, so that page
	        // request is not left waiting.
	        if (mFilePathCallback != null) {
	            mFilePathCallback.onReceiveValue(null);
	        }
	        mFilePathCallback = filePathCallback;
	        showFileChooser();
	        // Returning true tells WebView the result will come later through filePathCallback,
	        // which onActivityResult supplies.
	        return true;
	    }

	    private void showFileChooser() {
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        // Only openable image content is offered, through a system chooser.
	        intent.setType("image/*");
	        startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"),FILECHOOSER_RESULTCODE);
	    }
	      
	}

	private void setFullScreen() {
	    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	  
	private void quitFullScreen() {
	    
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Clears the full-screen bit through the window attributes, then also clears
        // FLAG_LAYOUT_NO_LIMITS.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;  
        getWindow().setAttributes(layoutParams);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	  
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();
	    // The video frame is emptied, and both clients are detached before destroy(), so their
	    // callbacks no longer reach this activity during teardown.
	    video_fullView.removeAllViews();
        webview.loadUrl("about:blank");
        webview.setWebChromeClient(null);
        webview.setWebViewClient(null);
	    webview.setVisibility(View.GONE);
	    webview.destroy();
	    webview = null;
	}
	  
	/** 
	* 监听返回键：全屏时退出全屏，否则网页后退或交给系统处理。 
	*/ 
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	// For the back key, full-screen video is closed first, then WebView history is used, then the
	// system default applies. Every other key returns false without calling super.
	boolean ret = true;  
	if (keyCode == KeyEvent.KEYCODE_BACK) {  
	 	if (inCustomView()) {  
	 		hideCustomView();  
	 	} else if ((keyCode == KeyEvent.KEYCODE_BACK)  
	 	        && webview.canGoBack()) {
	 		webview.goBack();  
	 	} else {  
	 		ret = super.onKeyDown(keyCode, event);  
	 	}  
	} else {  
		ret = false;  
	}  
	return ret;  
	}  
}
