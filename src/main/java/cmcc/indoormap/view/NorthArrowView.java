/*
 * Compass that rotates a red arrow and an "N" about the view's centre by the given direction.
 */
package cmcc.indoormap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 指北针: 按地图方向旋转的箭头和 "N".
 */
public class NorthArrowView extends View {
	private float direction;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NorthArrowView(Context context) {
		super(context);
	}

	public void updateDirection(float direction) {
		this.direction = direction;
		invalidate();
	}

	/**
	 * Same as updateDirection: stores the direction and redraws.
	 */
	public void setDirection(float direction) {
		updateDirection(direction);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// The canvas is rotated by the negative direction, so a map turned clockwise makes the
		// arrow turn back toward true north.
		canvas.rotate(-direction, w / 2, h / 2);
		Path p = new Path();
		// The arrow tip sits at 10% of the height and its base at 60%. The "N" sits below it at
		// 90%.
		p.moveTo(w / 2, h * 0.1f);
		p.lineTo(w * 0.65f, h * 0.6f);
		p.lineTo(w * 0.35f, h * 0.6f);
		p.close();
		paint.setColor(Color.RED);
		canvas.drawPath(p, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(h / 4);
		canvas.drawText("N", w * 0.4f, h * 0.9f, paint);
	}
}
