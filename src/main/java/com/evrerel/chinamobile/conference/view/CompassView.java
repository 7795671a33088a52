/*
 * Image view that shows a compass drawable turned by a heading in degrees. setDirection stores the
 * angle and requests a redraw, and onDraw then rotates the canvas about the view's centre before
 * the image is drawn.
 */
package com.evrerel.chinamobile.conference.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrerel.chinamobile.R;

public class  CompassView extends ImageView {
    private Paint paint = null;
    private float direction = 0;

    public CompassView(Context context) {
        super(context);
        setImageResource(R.drawable.compass);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.compass);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        // Canvas.rotate turns clockwise for positive angles.
        canvas.rotate(direction, width / 2.0f, height / 2.0f);
        super.onDraw(canvas);
    }

    public void setDirection(float direction) {
        this.direction = direction;
        invalidate();
    }


}
