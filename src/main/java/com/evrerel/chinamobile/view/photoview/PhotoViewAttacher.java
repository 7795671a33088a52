/*
 * Sends an ImageView's touches into a GestureDetector and turns confirmed single taps into a
 * callback. The constructor makes this object the view's touch listener, replacing any earlier
 * one.
 */
package com.evrerel.chinamobile.view.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上点击回调：点击位置按图片宽高折算成 0~1 的比例。
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mGestureDetector = new GestureDetector(imageView.getContext(), this);
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on DOWN claims the gesture; without it the view would not get the later
		// events and no tap could be confirmed.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mPhotoTapListener != null) {
			// Dividing by the view's size turns the tap into fractions: a tap at (150, 100) on a
			// 300 by 400 view reports 0.5 and 0.25. Math.max avoids dividing by zero before
			// layout.
			float w = Math.max(1, mImageView.getWidth()), h = Math.max(1, mImageView.getHeight());
			mPhotoTapListener.onPhotoTap(mImageView, e.getX() / w, e.getY() / h);
			return true;
		}
		// Without a listener the tap is left unconsumed.
		return false;
	}
}
