/*
 * Shows update notes passed in the launching intent, downloads the new package on request and
 * hands it to the system installer. initData must run before initView, because initView builds the
 * text from the extras that initData reads. A tap on the update button starts a DownloadTask on a
 * one-thread executor, and its callback moves the screen between the downloading and
 * ready-to-install states. The canBack flag is shared by onClick, the callback and onBackPressed,
 * and it blocks leaving while a download runs.
 */
package com.evrerel.chinamobile.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.more.upgrade.RCSAppUpdateUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.download.DownloadTask;
import com.evrerel.chinamobile.util.download.IDownloadCallback;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateActivity extends Activity implements View.OnClickListener {
	TextView tvContent;
	Button btnUpdate;
	ImageView btnClose;
	ProgressBar progressBar;
	/**
	 * False only while a download runs; onBackPressed ignores the back key until the callback or a
	 * failed start sets it true again.
	 */
	private boolean canBack = true;
	private boolean needLogin = false;
	
	IDownloadCallback callback;
	String[] content;
	String fileUrl;
	
	private File mFile;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initData();
		initView();
		
	}
	
	private void initData(){
		Intent intent = getIntent();
		content = intent.getStringArrayExtra("data");
		fileUrl = intent.getStringExtra("fileUrl");
		needLogin = intent.getBooleanExtra("needLogin", false);
	}

	private void initView(){
		tvContent = (TextView)findViewById(R.id.tv_check_content);
		btnUpdate = (Button)findViewById(R.id.btn_update);
		btnClose = (ImageView)findViewById(R.id.btn_close);
		progressBar = (ProgressBar)findViewById(R.id.pb_download);
        tvContent.setText(arrayToString(content));
		btnUpdate.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		this.callback = new IDownloadCallback(){
			@Override
			public void onFinishDownload(String fileName, int result) {
				UpdateActivity.this.progressBar.setVisibility(View.GONE);
				UpdateActivity.this.btnUpdate.setVisibility(View.VISIBLE);
				UpdateActivity.this.btnUpdate.setText("立即安装");
				UpdateActivity.this.canBack = true;

				// Keeps the downloaded file so that a later tap on the relabelled button can
				// reopen the installer without downloading again.
				mFile = new File(fileName);
				startInstall(mFile);
				btnClose.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(String fileName) {
				UpdateActivity.this.finish();
				Toast.makeText(UpdateActivity.this, "升级遇到问题，请稍后重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPrepareDownload(String fileName, int result) {
				
			}

			@Override
			public void onDownloadProgress(String fileName, int download, int fileLength) {
				// Converts the byte counts to a percent in double precision; e.g. 512 of 2048
				// gives 0.25 * 100 = 25.
				int progress = (int)(((double)download / fileLength) * 100);
				UpdateActivity.this.progressBar.setProgress(progress);
			}
			
			@Override
			public void onDownloadCancelled(String fileName, int result) {
				MyLogger.getLogger().i("update activity cancel download");
			}
		};
	}
	
	private void startInstall(File file){
		Intent i = new Intent(Intent.ACTION_VIEW);
    	// Asks the system for a viewer of the APK MIME type by file URI; NEW_TASK puts the
    	// installer in its own task.
    	i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(i);
	}
	
	public void close(){
		// When the caller asked for a login result, broadcasts login_response 0 through the
		// application before finishing.
		if (needLogin) {
			Intent it = new Intent("broadcast_response_chinamobile");
			it.putExtra("login_response", 0);
			RCSApp.getInstance().sendBroadcast(it);	
		}
		this.finish();
	}
	
	/**
	 * Puts CRLF between the lines but not after the last; e.g. ["a","b"] gives "a\r\nb", and an
	 * empty array gives an empty string.
	 */
	private String arrayToString(String[] value){
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < value.length; i++) {
			sb.append(value[i]);
			if(i != value.length - 1){
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close:
				close();
				break;
			case R.id.btn_update:
				// onFinishDownload sets this label, so a tap after a finished download reopens the
				// installer instead of starting a second download.
				if ("立即安装".equals(btnUpdate.getText().toString())) {
					if (mFile != null) {
						startInstall(mFile);
					}
					break;
				}
				// Hides both buttons and blocks back, so the screen cannot be left and no second
				// download can start while this one runs.
				progressBar.setVisibility(View.VISIBLE);
				btnUpdate.setVisibility(View.GONE);
				btnClose.setVisibility(View.GONE);
				this.canBack = false;
				downloadUpdate();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (this.canBack) {
			close();
		}
	}
	
	private void downloadUpdate(){
		try {
			DownloadTask dt = RCSAppUpdateUtil.createDownloadTask(fileUrl, this.callback);
		    // shutdown still lets the queued task run, and lets the single thread end once it
		    // completes.
		    ExecutorService executorService = Executors.newFixedThreadPool(1);
			dt.executeOnExecutor(executorService);
			executorService.shutdown();
		} catch (Exception e) {
			MyLogger.getLogger("downloadUpdate").d("downloadUpdate:" + e);
			// A failed start restores the buttons and back handling so the user can retry or
			// close.
			progressBar.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.VISIBLE);
			this.canBack = true;
		}
	}
	
}
