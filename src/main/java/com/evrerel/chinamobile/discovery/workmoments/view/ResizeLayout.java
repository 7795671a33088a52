/*
 * Reports the keyboard by watching its own height: a shrink is taken as shown, growth as hidden,
 * and the listener receives one of the two constants.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 输入区的容器：高度变小时认为软键盘弹出，变回时认为收起，并告诉监听者。
 */
public class ResizeLayout extends LinearLayout {

	public interface IOnKeyboardStateChangedListener {
		public void onKeyboardStateChanged(int state);
	}

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	private IOnKeyboardStateChangedListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, so that size is not reported; for example 1200 to 700
		// gives SHOW, and 700 back to 1200 gives HIDE.
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}
}
