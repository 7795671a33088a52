/*
 * Draws a grey full ring, then a blue arc running clockwise from the top whose sweep is progress
 * times 3.6 degrees. The percentage sits at the centre, with extraText one and a half text sizes
 * below it. setProgress and setExtraText store clamped or non-null values and call invalidate, so
 * onDraw repaints from the fields alone.
 */
package com.evrerel.chinamobile.message.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress, with the percentage and a line of text in its middle
 * (the loading view of the login screen).
 */
public class DonutProgress extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int progress;
    private String extraText = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        // Sizes are given in dp and scaled by density; for example, 8 dp becomes 16 px on a
        // density-2 screen.
        ring.setStrokeWidth(8 * density);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * density);
        text.setColor(Color.rgb(0x21, 0x21, 0x21));
    }

    public void setProgress(int progress) {
        // The value is clamped to 0..100, so 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setExtraText(String extraText) {
        // Null is turned into an empty string, so drawText is never given null.
        this.extraText = extraText == null ? "" : extraText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ring.getStrokeWidth();
        // The box is inset by the whole stroke width so the stroke, which is centred on the arc
        // path, stays inside the view.
        box.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ring.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        canvas.drawArc(box, 0, 360, false, ring);
        ring.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // -90 degrees is the top of the ring; a progress of 25 gives a 90-degree sweep, a quarter
        // of the ring.
        canvas.drawArc(box, -90, progress * 3.6f, false, ring);
        // The centre point is the text's baseline, so the number sits just above the middle of the
        // view.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, text);
        canvas.drawText(extraText, getWidth() / 2f, getHeight() / 2f + text.getTextSize() * 1.5f, text);
    }
}
