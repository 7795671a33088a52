/*
 * Draws a vertical strip of index letters and turns touches on it into letter selections.
 * dispatchTouchEvent maps the touch's Y position to a slot in LETTERS, stores it in choose and
 * redraws, so onDraw paints that letter blue. The listener and the optional TextView are updated
 * each time the slot changes. On release or cancel the selection clears, the TextView is hidden
 * and onThouchFinish fires.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：按下或滑过字母时通知监听者，并在 TextView 里显示该字母，抬起时隐藏。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);

		void onThouchFinish();
	}

	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter; -1 means none, which also makes the first touch count as a
	 * change.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public TextView getTextView() {
		return mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each letter gets an equal slot; integer division drops the remainder, so leftover pixels
		// stay blank at the bottom.
		int singleHeight = height / LETTERS.length;
		paint.setAntiAlias(true);
		// Text fills about 70% of a slot but never goes below 10 pixels, so on a very short view
		// the letters can overlap.
		paint.setTextSize(Math.max(10, singleHeight * 0.7f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom of slot i, so letter i occupies roughly
			// singleHeight*i to singleHeight*(i+1), which matches the touch mapping.
			canvas.drawText(LETTERS[i], xPos, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Maps Y to a slot by proportion: with height 540, a touch at y=100 gives
		// (int)(100/540*27)=5, which is "E". Math.max guards a zero height. A point outside the
		// view can give an index outside 0..26, and the range check below ignores it.
		final int index = (int) (event.getY() / Math.max(1, getHeight()) * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onThouchFinish();
			}
		} else if (choose != index && index >= 0 && index < LETTERS.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = index;
			invalidate();
		}
		// Consumes every event so the strip keeps receiving the MOVE and UP events of the gesture.
		return true;
	}
}
