/*
 * Draws one dot per page of a ViewPager and fills the current page's dot. setViewPager makes this
 * view the pager's page-change listener and reads the current item. After that, onPageSelected
 * updates mCurrentPage and redraws. Measuring and drawing read the adapter's page count each time,
 * and every style setter invalidates the view. Until a pager with an adapter is set, the view
 * measures zero dots and draws nothing.
 */
package com.evrerel.chinamobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆，当前页实心填充。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 3 dp in pixels; at density 2 the radius is 6 px.
		mRadius = 3 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x66b3b3b3);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		// A width of 0 makes onDraw skip the outline until setStrokeWidth sets a positive value.
		mPaintStroke.setStrokeWidth(0);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xffffffff);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// setOnPageChangeListener replaces any single listener the pager already had.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setPageColor(int color) {
		mPaintPage.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mPaintStroke.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		mPaintStroke.setStrokeWidth(width);
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// Each dot takes three radii: 5 pages at radius 6 need 90 px plus padding. The height is
		// 2r + stroke + padding + 1.
		int width = (int) (count * mRadius * 3 + getPaddingLeft() + getPaddingRight());
		int height = (int) (mRadius * 2 + mPaintStroke.getStrokeWidth() + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float gap = mRadius * 3;
		// This is the center of the first dot. With width 100, gap 18 and 5 pages, it is
		// (100-90)/2 + 9 = 14, and the next ones are 32, 50, 68 and 86.
		float left = (getWidth() - gap * count) / 2f + gap / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * gap;
			// If mCurrentPage is outside the page range, no dot is filled.
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
			if (mPaintStroke.getStrokeWidth() > 0) {
				// The outline is drawn on top of each dot.
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
