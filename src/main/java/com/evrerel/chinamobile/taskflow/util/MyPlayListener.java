/*
 * Shows playback by toggling the icon's selected state. When the drawable is an AnimationDrawable,
 * it also starts or stops the frames; other drawables only switch their selected state.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * 语音动态播放时在其图标上显示播放动画，结束后恢复
 */
public class MyPlayListener implements AudioPlayer.PlayListener {
	private final ImageView image;
	private final String path;

	public MyPlayListener(ImageView image, String path) {
		this.image = image;
		this.path = path;
	}

	@Override
	public void onStart() {
		image.setSelected(true);
		if (image.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) image.getDrawable()).start();
		}
	}

	@Override
	public void onStop() {
		image.setSelected(false);
		if (image.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) image.getDrawable()).stop();
		}
	}
}
