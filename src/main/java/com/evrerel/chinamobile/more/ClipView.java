/*
 * Draws a translucent black overlay with a clear square of side clipLength centred in the view,
 * outlined in white. onDraw computes the square's edges and stores them for the getters, so the
 * getters hold real values only after the first draw. clipLength comes from the first styleable
 * attribute, 326 dp by default, converted to pixels.
 */
package com.evrerel.chinamobile.more;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;

public class ClipView extends View {
	
	/**
	 * Held in pixels. The getter returns pixels, while the setter and the XML attribute take dp.
	 */
	private int clipLength;
	
	private int mTop;
	private int mBottom;
	private int mLeft;
	private int mRight;
	
	public ClipView(Context context) {
		super(context);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.ClipView, 0, 0);

		try {
			// Index 0 of the ClipView styleable, defaulting to 326. The value is in dp and is
			// converted to pixels on the next line.
			clipLength = a.getInteger(0, 326);

			clipLength = Utility.dip2px(this.getContext(), clipLength);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		} finally {
			a.recycle();
		}
	}

	/**
	 * This constructor and the one-argument one leave clipLength at 0, so onDraw falls back to 326
	 * dp.
	 */
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getmLeft() {
		return mLeft;
	}


	public int getmRight() {
		return mRight;
	}


	public int getmTop() {
		return mTop;
	}


	public int getmBottom() {
		return mBottom;
	}


	public int getClipLength() {
		return clipLength;
	}

	public void setClipLength(int clipLength) {
		this.clipLength = Utility.dip2px(this.getContext(), clipLength);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		

		//获取当前控件的宽高
		int width = getWidth();
		int height = getHeight();
		
		//绘制图画笔
		Paint paint = new Paint();
		// Black with alpha 0xaa (170 of 255), which dims the area outside the square.
		paint.setColor(0xaa000000);
		//透明度，范围从0（全透明）到255（不透明）
		if (clipLength == 0) clipLength = Utility.dip2px(this.getContext(), 326.0F);
		// Example: height 1000, width 600 and clipLength 400 give mTop 300, mBottom 700, mLeft
		// 100, mRight 500. A clipLength larger than the view gives negative offsets.
		mTop = (height - clipLength) / 2;
		mBottom = (height - clipLength) / 2 + clipLength;
		mLeft = (width - clipLength) / 2; 
		mRight = (width - clipLength) / 2 + clipLength;

		// Four rectangles cover the top band, the left and right strips beside the square, and the
		// bottom band, so only the square stays undimmed.
		canvas.drawRect(0, 0, width, mTop, paint);
		
		canvas.drawRect(0, mTop, mLeft, mBottom, paint);
		canvas.drawRect(mRight, mTop, width, mBottom, paint);

		canvas.drawRect(0,mBottom,width,height, paint);
		
		
		//绘制边框线
		Paint paintLine = new Paint();
		paintLine.setColor(Color.WHITE);
		
		//左竖线
		canvas.drawLine(mLeft, mTop, mLeft, mBottom, paintLine);
		
		//横线
		canvas.drawLine(mLeft, mTop, mRight, mTop, paintLine);
		
		//右竖线
		canvas.drawLine(mRight, mTop, mRight, mBottom, paintLine);
		
		//底线
		canvas.drawLine(mLeft, mBottom, mRight, mBottom, paintLine);

	}
	

}
