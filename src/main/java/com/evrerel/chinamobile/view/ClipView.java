/*
 * Draws a translucent mask over the whole view except a centered square of side clipLength,
 * outlined in white. The side comes from the layout attribute or from setClipLength; if it is
 * still zero or negative at draw time, it is taken from RCSApp.screen_width. Each run of onDraw
 * recomputes the square's bounds into mTop, mLeft, mRight and mBottom, and the getters return
 * those values, so they stay zero until the view has been drawn once.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.Utility;

public class ClipView extends View {

	private int clipLength;

	private int mTop, mLeft, mRight, mBottom;

	public ClipView(Context context) {
		super(context);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor reads the clipLength attribute, with 326 as its default before
	 * conversion; the other two constructors leave clipLength at 0, so onDraw falls back to the
	 * screen-width length.
	 */
	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ClipView, 0, 0);
		try {
			// 读取第一个自定义属性作为裁剪框边长(dp)
			clipLength = Utility.dip2px(getContext(), a.getInteger(
					R.styleable.ClipView_clipLength, 326));
		} catch (Exception e) {
			// 读取失败时保持原值
		} finally {
			a.recycle();
		}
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

	/**
	 * The argument is converted with Utility.dip2px like the attribute value; the new bounds are
	 * computed on the next onDraw.
	 */
	public void setClipLength(int clipLength) {
		this.clipLength = Utility.dip2px(getContext(), clipLength);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int view_width = this.getWidth();
		int view_height = this.getHeight();

		Paint paint = new Paint();
		paint.setColor(0xaa000000);
	    // Used only when no length was set through the attribute or setClipLength.
	    // Example: screen_width 1080 gives 972.
	    if (clipLength <= 0) {
	    	clipLength = RCSApp.screen_width*9/10;
	    }
		// 裁剪框四周遮罩
		mTop = (view_height - clipLength)/2;
		mBottom = (view_height - clipLength)/2 + clipLength;
		mLeft =  (view_width - clipLength) / 2;
		mRight = (view_width - clipLength) / 2 + clipLength;

		// The four strips do not overlap, because the side strips span only mTop to mBottom, so
		// the translucent paint covers everything outside the square exactly once.
		canvas.drawRect(0, 0, view_width, mTop, paint);
		canvas.drawRect(0, mTop, mLeft, mBottom, paint);
		canvas.drawRect(mRight, mTop, view_width, mBottom, paint);
		canvas.drawRect(0, mBottom, view_width, view_height, paint);
		// 绘制四条白线
		Paint paintLine = new Paint();
		paintLine.setColor(Color.WHITE);
		canvas.drawLine(mLeft, mTop, mLeft, mBottom, paintLine);
		canvas.drawLine(mLeft, mTop, mRight, mTop, paintLine);
		canvas.drawLine(mRight, mTop, mRight, mBottom, paintLine);
		canvas.drawLine(mLeft, mBottom, mRight, mBottom, paintLine);
	}

}
