/*
 * Scale bar whose label is the real length, in metres, of a line spanning the full view width.
 */
package cmcc.indoormap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 比例尺: 一条线段和它代表的米数.
 */
public class ScaleBarView extends View {
	/* 每像素米数 */
	private float scale;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScaleBarView(Context context) {
		super(context);
	}

	public void setScale(float scale) {
		this.scale = scale;
		// The label is also the content description, kept current for accessibility.
		setContentDescription(getLabel());
		invalidate();
	}

	public String getLabel() {
		// Metres per pixel times the width in pixels. For example, 1.24 m/px over 200 px gives
		// "248m". Before layout the width is 0, so the label is "0m".
		return Math.round(scale * getWidth()) + "m";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);
		// The line is drawn 2 px above the bottom edge, with the label in the upper half.
		canvas.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2, paint);
		paint.setTextSize(getHeight() / 2);
		canvas.drawText(getLabel(), 2, getHeight() / 2, paint);
	}
}
