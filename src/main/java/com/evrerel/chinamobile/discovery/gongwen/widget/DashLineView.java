/*
 * Draws a vertical dashed line down the horizontal center of the view, from its top edge to its
 * bottom edge.
 */
package com.evrerel.chinamobile.discovery.gongwen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 审批步骤之间的竖虚线
 */
public class DashLineView extends View {

    private final Paint mPaint = new Paint();

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xffcccccc);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        // The interval array alternates on and off lengths, here 6 pixels of dash then a 6-pixel
        // gap, starting at phase 0.
        mPaint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), mPaint);
    }
}
