/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the view when the radius is
 * positive; with zero or a negative radius it draws as a plain ImageView.
 */
package com.evrerel.chinamobile.view.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片，圆角半径由 setRect_adius 设置（0 为直角）。
 */
public class RoundImageView extends ImageView {

	private float rect_adius = 0;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRect_adius(float rect_adius) {
		this.rect_adius = rect_adius;
		invalidate();
	}

	public void setRectAdius(int rect_adius) {
		setRect_adius(rect_adius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is set before super.onDraw so that the image itself is clipped. The path and
		// rect are reused on every draw instead of being allocated again.
		if (rect_adius > 0) {
			rect.set(0, 0, getWidth(), getHeight());
			path.reset();
			path.addRoundRect(rect, rect_adius, rect_adius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
