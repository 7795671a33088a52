/*
 * Plays a video full screen. For the "local" type it plays the given path at once. Otherwise it
 * looks for a cached file under MTC_VIDEO_PATH named by the MD5 of the URL plus ".mp4" and plays
 * it if present. If not, it shows a progress bar, downloads to that path, then plays. A tap that
 * moves less than 50 px in each direction closes the screen.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.commom.FileDownloadListener;
import com.evrerel.chinamobile.task.FileDownloadAsyncTask;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.imageloader.MD5;

import java.io.File;

/**
 * 播放视频
 * 
 */
public class PlayVideoActivity extends Activity implements View.OnClickListener{

	private VideoPlayLayout mMyPlayVideoLayout;
	/**
	 * Set in onDestroy so a download finishing later does not touch released views.
	 */
	private boolean mDestroyed;
	private ImageView mVideoThumbView;
	private ProgressBar mProgressBar;

	private Context mContext;

	private String mVideoUrl;
	private String mThumbPath;
	private String videoType;

	public static final String INTENT_MESSAGE_ID = "messageId";
	public static final String INTENT_BURN_FLAG = "isBurnAfter";
	public static final String INTENT_THUMB_URL_PATH = "thumbUrl";
	public static final String INTENT_VIDEO_TYPE = "type";
	public static final String INTENT_IS_COLLECT_MSG = "isCollectMsg";

	/*
	 * 防点击穿透
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * Movement threshold in pixels on each axis that turns a tap into a drag.
	 */
	private static final float MOVE_DISTANCE = 50.0f;
	private boolean mMoved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_playvideo);

		initIntentData(getIntent());
		mContext = this;

		mVideoThumbView = (ImageView)findViewById(R.id.video_thumb_iv);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_video);
		mMyPlayVideoLayout = (VideoPlayLayout)findViewById(R.id.myrelativelayout);

		// For "local", mVideoUrl is already a playable path, so no cache lookup or download is
		// done.
		if("local".equals(videoType)){
			mMyPlayVideoLayout.setVideoPathAndThumb(mVideoUrl);
			mMyPlayVideoLayout.startPlay();
		}else{
			// A cached download from an earlier visit is played without fetching again.
			String filePath = getFilePathFromDisk(mVideoUrl);
			if(filePath != null){
				mMyPlayVideoLayout.setVideoPathAndThumb(filePath);
				mMyPlayVideoLayout.startPlay();
			}else{
				mMyPlayVideoLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);

				FileDownloadAsyncTask task = new FileDownloadAsyncTask(mContext, mVideoUrl, createFilePath(mVideoUrl), new FileDownloadListener() {

					@Override
					public void onFileTransferProgress(int id, int iSentSize, int iTotalSize) {
					}

					@Override
					public void onFileTransferCompleted(boolean isSuccessFlag, final String path) {
						if(mDestroyed)
							return;

						if(isSuccessFlag){
							mVideoThumbView.setVisibility(View.GONE);
							mProgressBar.setVisibility(View.GONE);

							mMyPlayVideoLayout.setVisibility(View.VISIBLE);
							mMyPlayVideoLayout.setVideoPathAndThumb(path,mThumbPath,mVideoUrl);
							mMyPlayVideoLayout.startPlay();

						}else{
							ToastUtil.showMessage(PlayVideoActivity.this, "视频下载失败");
						}
					}
				});
				task.execute(mVideoUrl);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mDestroyed = true;
		if(mMyPlayVideoLayout != null)
			mMyPlayVideoLayout.releaseVideo();
	}

	@Override
	public void onClick(View view) {

	}

	private String createFilePath(String url){
		// The same URL always maps to the same file name, which is what makes getFilePathFromDisk
		// find earlier downloads.
		String fileName = MD5.Md5(url) + ".mp4";
		String filePath = RCSApp.MTC_VIDEO_PATH + "/"+ fileName;
		return filePath;
	}

	private String getFilePathFromDisk(String url){
		String filePath = createFilePath(url);

		File file = new File(filePath);
		if(!file.exists())
			filePath = null;

		return filePath;
	}

	private void initIntentData(Intent intent){
		// The extra under INTENT_THUMB_URL_PATH is used as the video URL, or as the file path for
		// "local".
		mVideoUrl = intent.getStringExtra(INTENT_THUMB_URL_PATH);
		videoType = intent.getStringExtra(INTENT_VIDEO_TYPE);
	}

	/*
	 * 未移动的单击关闭页面
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = ev.getX();
			float moveY = ev.getY();
			// For example, a down at (100,100) and a move to (160,110) gives dx 60, which is over
			// 50, so the gesture counts as moved.
			if (Math.abs(moveX - mStartX) > MOVE_DISTANCE
					|| Math.abs(moveY - mStartY) > MOVE_DISTANCE) {

				mMoved = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mStartX = 0.0f;
			mStartY = 0.0f;
			// The page closes only when no move passed the threshold since ACTION_DOWN.
			if (!mMoved) {
				finish();
			}
			mMoved = false;
			break;
		}

		return true;
	}
}
