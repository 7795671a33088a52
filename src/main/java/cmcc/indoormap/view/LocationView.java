/*
 * Overlay that draws the user's position as a ring, with a heading line, at screen coordinates
 * given by the caller.
 */
package cmcc.indoormap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

/**
 * 定位点图层: 在屏幕位置画出我的位置和朝向.
 */
public class LocationView extends View {
	private PointF point;
	private float heading;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocationView(Context context) {
		super(context);
	}

	public void addLocation(PointF point, float heading) {
		update(point, heading);
	}

	public void update(PointF point, float heading) {
		// A null point keeps the last position, but the heading still updates.
		if (point != null)
			this.point = point;
		this.heading = heading;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until the first point arrives.
		if (point == null)
			return;
		paint.setColor(Color.rgb(0x10, 0x60, 0xE0));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		canvas.drawCircle(point.x, point.y, 18, paint);
		double a = Math.toRadians(heading);
		// The heading is in degrees clockwise from screen up. At 90° the line ends at (x+30, y),
		// and at 0° it ends at (x, y−30).
		canvas.drawLine(point.x, point.y, point.x + (float) (30 * Math.sin(a)), point.y - (float) (30 * Math.cos(a)), paint);
	}
}
