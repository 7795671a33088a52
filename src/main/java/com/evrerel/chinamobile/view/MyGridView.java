/*
 * GridView that always measures its full height and reports taps on empty space, such as gaps or
 * the area below the last item, to OnTouchBlankPositionListener.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 高度放下全部格子的 GridView；点在格子以外的空白处时通知 OnTouchBlankPositionListener。
 */
public class MyGridView extends GridView {

	public interface OnTouchBlankPositionListener {
		boolean onTouchBlankPosition();
	}

	private OnTouchBlankPositionListener mTouchBlankPosListener;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mTouchBlankPosListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's height limit: AT_MOST with the largest size a MeasureSpec can hold
		// lets every row be laid out.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchBlankPosListener != null && event.getAction() == MotionEvent.ACTION_UP
				&& pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
			// The listener's result is returned, and super never sees this up event.
			return mTouchBlankPosListener.onTouchBlankPosition();
		}
		return super.onTouchEvent(event);
	}
}
