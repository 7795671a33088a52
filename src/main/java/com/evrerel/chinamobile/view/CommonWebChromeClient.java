/*
 * Shows WebView load progress in a ProgressBar, moves HTML5 fullscreen video into a separate
 * FrameLayout, and starts an image picker for file uploads. onShowCustomView puts the video view
 * into video_fullView, hides the WebView and sets the window fullscreen; onHideCustomView undoes
 * those steps and tells the page through the saved callback. xCustomView is the shared state: it
 * is non-null from a successful show until the next hide. inCustomView reports that state, and
 * while it holds, any further show request is ended at once.
 */
package com.evrerel.chinamobile.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evrerel.chinamobile.R;

public class CommonWebChromeClient extends WebChromeClient { // 处理网页进度、视频全屏和文件选择
	private View xprogressvideo;

	private View xCustomView; // 全屏时候的布局

	private CustomViewCallback xCustomViewCallback;

	private ProgressBar pb;

	private FrameLayout video_fullView;

	private Activity activity;

	private WebView webview;

	/**
	 * Set by openFileChooser and exposed through the getter and setter; stays null if no chooser
	 * was opened.
	 */
	private ValueCallback<Uri> uploadMessage;

	public CommonWebChromeClient(ProgressBar pb, FrameLayout video_fullView, Activity activity, WebView webview) {
		super();
		this.pb = pb;
		this.video_fullView = video_fullView;
		this.activity = activity;
		this.webview = webview;
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		pb.setProgress(newProgress);
		// The bar is hidden once loading reaches 100, and nothing here makes it visible again.
		if (newProgress == 100) {
			pb.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		webview.setVisibility(View.INVISIBLE);
		if (xCustomView != null) { // 已有全屏视图时直接结束新的请求
			callback.onCustomViewHidden();
		} else {
			video_fullView.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			video_fullView.setVisibility(View.VISIBLE);// 显示全屏视频容器
			setFullScreen();
		}
	}

	public void onShowCustomView(View view, CustomViewCallback callback) { // 显示视频全屏的画面的时候执行
		// Forces landscape before showing; onHideCustomView switches back to portrait.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		webview.setVisibility(View.INVISIBLE);
		if (xCustomView != null) { // 已有全屏视图时直接结束新的请求
			callback.onCustomViewHidden();
		} else {
			video_fullView.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			video_fullView.setVisibility(View.VISIBLE);// 显示全屏视频容器
			setFullScreen();
		}
	}

	public void onHideCustomView() { // 退出全屏时候执行
		// With no custom view showing, the call does nothing, so repeated hides have no effect.
		if (xCustomView != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 切换回竖屏
			xCustomView.setVisibility(View.GONE);
			video_fullView.removeView(xCustomView);
			// Cleared before the callback runs, so inCustomView already reports false while the
			// page handles the exit.
			xCustomView = null;
			video_fullView.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden(); // 通知页面已退出全屏
			webview.setVisibility(View.VISIBLE);
			quitFullScreen();
		}
	}

	@Override
	public View getVideoLoadingProgressView() {

		// Inflated on the first request and reused for later videos.
		if (xprogressvideo == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
		}
		return xprogressvideo;
	}

	/**
	 * Only up to KITKAT is the callback stored and the chooser started, with request code 100.
	 * Otherwise uploadMsg is not kept.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), 100);
		}
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	private void setFullScreen() {
		// 设置全屏
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void quitFullScreen() {
		// 声明当前屏幕状态的参数并获取
		final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// Removes only the fullscreen bit and keeps the window's other flags.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
}
