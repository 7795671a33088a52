/*
 * Wraps a full-size, centered VideoView that plays a file path. When playback completes it is
 * started again, so the video loops until releaseVideo stops it.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * 播放一段本地视频的布局，播完从头再放。
 */
public class VideoPlayLayout extends FrameLayout {

	private final VideoView mVideoView;

	public VideoPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideoView = new VideoView(context);
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoView.start();
			}
		});
	}

	public void setVideoPathAndThumb(String path) {
		// The path is treated as a local file, not as a URL.
		mVideoView.setVideoURI(Uri.fromFile(new java.io.File(path)));
	}

	/**
	 * @param thumbPath 缩略图，暂不使用
	 * @param url 视频的网络地址，暂不使用
	 */
	public void setVideoPathAndThumb(String path, String thumbPath, String url) {
		// Only path is used; the thumbnail and url arguments are ignored.
		setVideoPathAndThumb(path);
	}

	public void startPlay() {
		mVideoView.start();
	}

	public void releaseVideo() {
		mVideoView.stopPlayback();
	}
}
