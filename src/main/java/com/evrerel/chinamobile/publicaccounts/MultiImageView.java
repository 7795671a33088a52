/*
 * ImageView that adds pinch zoom, single-finger panning while zoomed, a double-tap zoom toggle and
 * a single-tap callback. Zoom is applied only when drawing, by scaling the canvas by mScaleV
 * around mPtCenter. During a pinch, mDistanceOrg holds the starting finger distance, and the pinch
 * ratio multiplies the scale saved in mLastScaleV from earlier gestures. Ending a pinch, a double
 * tap and resetScaleStatus each copy the live scale and center into the saved pair. A
 * MultiZoomNotifier, if set, hears when a pinch begins and when a zoom ends.
 */
package com.evrerel.chinamobile.publicaccounts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MultiImageView extends ImageView {

	public MultiImageView(Context context) {
		super(context);
	}

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	

	public interface OnSingleTap {
		public void onSingleTap();
	}

	/**
	 * This is a field initializer, so it runs after the super constructor and getContext() is
	 * already set.
	 */
	GestureDetector mGestureDetector = new GestureDetector(this.getContext(),
			new SimpleGestureListener());

	/**
	 * Scale and center as saved at the end of the last gesture; a new pinch starts from these.
	 */
	float mLastScaleV = 1;
	PointF mLastPtCenter = new PointF();
	/**
	 * Zero means no pinch is in progress; the checks below compare it with a 0.0001 tolerance.
	 */
	double mDistanceOrg = 0;

	float mScaleV = 1;
	PointF mPtCenter = new PointF();

	PointF pt1 = new PointF();
	PointF pt2 = new PointF();

	PointF ptLastMove = new PointF();

	PointF ptTemp = new PointF();
	int ori = 2;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventRes = false;

		// Only the first two pointers are read, even when more fingers are down.
		if (event.getPointerCount() > 1) {
			pt1.x = event.getX(0);
			pt1.y = event.getY(0);
			pt2.x = event.getX(1);
			pt2.y = event.getY(1);

			// First multi-touch event: remember the initial finger distance
			if (Math.abs(mDistanceOrg - 0) < 0.0001) {
				mDistanceOrg = Math
						.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x)
								+ (pt1.y - pt2.y) * (pt1.y - pt2.y));
				mScaleV = mLastScaleV;
				mPtCenter.x = mLastPtCenter.x;
				mPtCenter.y = mLastPtCenter.y;

				if (mZoomNotifier != null) {
					mZoomNotifier.onMultiZoomBegin(mScaleV);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				double newDis = Math
						.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x)
								+ (pt1.y - pt2.y) * (pt1.y - pt2.y));
				// Ratio of the current finger distance to the starting one. For example, 100 px
				// spreading to 250 px gives 2.5, and times a saved scale of 2 that is 5, the
				// maximum.
				float newScaleV = (float) Math.abs(newDis / mDistanceOrg);

				ptTemp.x = (pt1.x + pt2.x) / 2;
				ptTemp.y = (pt1.y + pt2.y) / 2;

				// The center moves toward the finger midpoint by the offset divided by the current
				// scale, so at higher zoom it shifts less per event.
				mPtCenter.x = (ptTemp.x - mPtCenter.x) / mScaleV + mPtCenter.x;
				mPtCenter.y = (ptTemp.y - mPtCenter.y) / mScaleV + mPtCenter.y;

				mScaleV = mLastScaleV * newScaleV;

				// The scale is clamped to 1..5, so pinching never shrinks the image below its
				// normal drawn size.
				if (mScaleV < ZOOM_IN_MIN) {
					mScaleV = ZOOM_IN_MIN;
				} else if (mScaleV > ZOOM_OUT_MAX) {
					mScaleV = ZOOM_OUT_MAX;
				}
			} else if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
					|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				// A lifted finger or a cancel ends the pinch and saves its result as the base for
				// the next one.
				mDistanceOrg = 0;
				mLastScaleV = mScaleV;
				mLastPtCenter.x = mPtCenter.x;
				mLastPtCenter.y = mPtCenter.y;

				if (mZoomNotifier != null) {
					mZoomNotifier.onMultiZoomEnd(mScaleV);
				}

				// The finger that stays down becomes the drag origin, so a following one-finger
				// pan starts from its position without a jump.
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				ptLastMove.x = event.getX(keep);
				ptLastMove.y = event.getY(keep);
			}

			eventRes = true;
		} else {
			// Handles a pinch that ends without a pointer-up being seen above, once the pointer
			// count drops to one, and saves the state the same way.
			if (Math.abs(mDistanceOrg - 0) > 0.0001) {
				mDistanceOrg = 0;
				mLastScaleV = mScaleV;
				mLastPtCenter.x = mPtCenter.x;
				mLastPtCenter.y = mPtCenter.y;

				if (mZoomNotifier != null) {
					mZoomNotifier.onMultiZoomEnd(mScaleV);
				}
			}

			eventRes = mGestureDetector.onTouchEvent(event);

			// Single-finger drag pans the zoomed image within the drawable bounds
			if (!eventRes && Math.abs(mScaleV - 1) > 0.0001
					&& (event.getAction() == MotionEvent.ACTION_MOVE)) {

				// The center moves opposite to the finger, scaled down by the zoom: at scale 2, a
				// 40 px drag to the right shifts the center 20 px left.
				ptTemp.x = mPtCenter.x - (event.getX() - ptLastMove.x)
						/ mScaleV;
				ptTemp.y = mPtCenter.y - (event.getY() - ptLastMove.y)
						/ mScaleV;

				int padingW = 0;
				int padingH = 0;

				Drawable dr = getDrawable();
				if (dr != null) {
					int tDrH = dr.getIntrinsicHeight();
					int tDrW = dr.getIntrinsicWidth();
					// Computes the empty bands around the drawable as if it were fitted and
					// centered. For example, a 200x100 image in a 400x400 view draws at 400x200,
					// giving padingH = (400 - 200) / 2 = 100.
					if (tDrH < tDrW) {
						padingH = (int) ((getHeight() - (float) tDrH
								* getWidth() / tDrW) / 2);
						padingW = 0;
					} else {
						padingW = (int) ((getWidth() - (float) tDrW
								* getHeight() / tDrH) / 2);
						padingH = 0;
					}
				}

				// The center is clamped to the image area inside those bands.
				if (ptTemp.x > getWidth() - padingW) {
					ptTemp.x = getWidth() - padingW;
				} else if (ptTemp.x < padingW) {
					ptTemp.x = padingW;
				}

				if (ptTemp.y > getHeight() - padingH) {
					ptTemp.y = getHeight() - padingH;
				} else if (ptTemp.y < padingH) {
					ptTemp.y = padingH;
				}

				mPtCenter.x = ptTemp.x;
				mPtCenter.y = ptTemp.y;

				eventRes = true;
			}

			// Claiming ACTION_DOWN keeps the following move and up events coming to this view.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				eventRes = true;
			}

			if (eventRes) {
				// Every handled event updates the drag origin, so each move pans only by the
				// distance since the previous event.
				ptLastMove.x = event.getX();
				ptLastMove.y = event.getY();
			}
		}

		if (eventRes) {
			invalidate();
		}
		return eventRes;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Scaling before super.onDraw makes the ImageView draw its content magnified about
		// mPtCenter.
		canvas.scale(mScaleV, mScaleV, mPtCenter.x, mPtCenter.y);
		super.onDraw(canvas);
	}

	private static final float ZOOM_IN_MIN = 1;
	private static final float ZOOM_OUT_MAX = 5;

	private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// The double tap toggles: any zoom returns to scale 1 with the center at 0,0, while an
			// unzoomed image jumps to the 5x maximum centered on the tap.
			if (Math.abs(mScaleV - 1) > 0.0001f) {
				resetScaleStatus();
			} else {
				mScaleV = ZOOM_OUT_MAX;
				mPtCenter.x = e.getX();
				mPtCenter.y = e.getY();

				mLastScaleV = mScaleV;
				mLastPtCenter.x = mPtCenter.x;
				mLastPtCenter.y = mPtCenter.y;
			}

			if (mZoomNotifier != null) {
				mZoomNotifier.onMultiZoomEnd(mScaleV);
			}

			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mOnSingleTap != null) {

				mOnSingleTap.onSingleTap();
				return true;
			}

			// With no listener set, the tap is reported as unhandled.
			return false;
		}

	}

	public interface MultiZoomNotifier {
		public void onMultiZoom(float zoomV);

		public void onMultiZoomBegin(float zoomV);

		public void onMultiZoomEnd(float zoomV);
	}

	public void setZoomNotifier(MultiZoomNotifier tZoomNotifier) {
		mZoomNotifier = tZoomNotifier;
	}

	public void resetScaleStatus() {
		// Clears both the live and the saved state so the next pinch starts unzoomed; it does not
		// call invalidate itself.
		mScaleV = 1;
		mPtCenter.x = 0;
		mPtCenter.y = 0;

		mLastScaleV = mScaleV;
		mLastPtCenter.x = mPtCenter.x;
		mLastPtCenter.y = mPtCenter.y;
	}

	private MultiZoomNotifier mZoomNotifier;

	private OnSingleTap mOnSingleTap;

	public void setTapListener(OnSingleTap tOnSingleTap) {
		mOnSingleTap = tOnSingleTap;
	}
}
