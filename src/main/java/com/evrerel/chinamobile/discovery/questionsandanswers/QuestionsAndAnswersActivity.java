/*
 * Shows a web page whose address and title arrive as the "url" and "name" intent extras, inside a
 * WebView that onCreate configures and loads. The nested chrome client drives the progress bar and
 * opens an image picker for the page's file inputs. It keeps the page's callback in a field until
 * onActivityResult hands back the chosen Uri and clears it. The back arrow and the hardware back
 * key step back through the WebView history before closing, but for one special name the arrow
 * closes at once. Downloads go to whichever app can view their URL, and the WebView pauses and
 * resumes with the activity.
 */
package com.evrerel.chinamobile.discovery.questionsandanswers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;

public class QuestionsAndAnswersActivity extends Activity {

	private TextView questions_and_answers_title;

	private WebView webview;
	private String url = "";
	private String name = "";
	private ImageView back;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");	
		MyLogger.getLogger("QuestionsAndAnswersActivity").d("url:" + url);
		setContentView(R.layout.activity_questions_and_answers);
		questions_and_answers_title = (TextView) findViewById(R.id.questions_and_answers_title);
		// A missing or empty name extra gives a blank title rather than a null one.
		if(TextUtils.isEmpty(name)) {
			questions_and_answers_title.setText("");
		}else {
			questions_and_answers_title.setText(name);
		}
		back = (ImageView) findViewById(R.id.rl_back);
		// For this one name the icon becomes a close mark, matching the click handler below, which
		// finishes without walking the page history.
		if("小移论坛".equals(name)) {
			back.setImageResource(R.drawable.close1);
		}else {
			back.setImageResource(R.drawable.back);
		}
		
		webview = (WebView) findViewById(R.id.questions_and_answers_webView);
		webview.setVisibility(View.VISIBLE);
		
		pb = (ProgressBar) findViewById(R.id.pb_question);
		pb.setMax(100);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new webChromeClient());
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(false);
		// Every load bypasses the HTTP cache, so pages are fetched fresh each time.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);  
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Downloads are not saved here; the URL is opened with ACTION_VIEW, and if no app can
        // handle it the failure is only logged.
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
                    MyLogger.getLogger("QuestionsAndAnswersActivity").d("no app to view download:" + url);
                }
            }  
        });
		
		webview.loadUrl(url);
		
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("小移论坛".equals(name)) {
					finish();
				}else {
					if (webview.canGoBack()) {
						webview.goBack();
					}else {
						finish();
					}
				}
				
			}
		});

	}
	
	/**
	 * Pending upload callbacks: the first is used by the single-Uri openFileChooser path, the
	 * second by onShowFileChooser; each is set before the picker starts and nulled once answered.
	 */
	private ValueCallback<Uri> mUploadMessage;  
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Request code that links the picker's result back to onActivityResult.
	 */
	private final int FILECHOOSER_RESULTCODE = 101;
	class webChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			pb.setProgress(newProgress);
			
			// At 100 the bar is hidden, and nothing in this class makes it visible again for later
			// page loads.
			if(newProgress==100){
				pb.setVisibility(View.GONE);
			}
			
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadFile,
				String acceptType, String capture) {
			mUploadMessage = uploadFile;
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
	        i.addCategory(Intent.CATEGORY_OPENABLE);  
	        i.setType("image/*");  
	        // The picker offers only images, whatever type the page asked for.
	        startActivityForResult( Intent.createChooser( i, "完成操作需要使用" ),  
	                        FILECHOOSER_RESULTCODE );  		
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// A still-pending callback is answered with null first, so the page's earlier request
			// is not left waiting.
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;
			// Reuses the single-Uri launch with a null callback, so only mFilePathCallback
			// receives this pick.
			openFileChooser(null, null, null);
			return true;
		}

	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode,  
            Intent intent) {  
        // A cancelled pick or a missing intent delivers null; otherwise the one chosen Uri is
        // passed on, wrapped in a one-element array for the newer callback.
        if (requestCode == FILECHOOSER_RESULTCODE) {  
            if (mFilePathCallback != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                mFilePathCallback = null;
            }
            if (null == mUploadMessage) return;  
            Uri result = intent == null || resultCode != RESULT_OK ? null  
                    : intent.getData();  
            mUploadMessage.onReceiveValue(result);  
            mUploadMessage = null;  
        }  
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		MyLogger.getLogger("").d("onKeyDown");
		// While the page has history, back steps through it; otherwise default handling runs and
		// the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.setVisibility(View.GONE);
	}

}
