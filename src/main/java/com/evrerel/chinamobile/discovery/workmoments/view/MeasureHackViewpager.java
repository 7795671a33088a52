/*
 * A ViewPager whose height follows the page at the current item index. onMeasure measures that
 * child with unlimited height and forces the pager to exactly that height, never less than its
 * minimum height. measureHeight repeats this on demand at the pager's last measured width and
 * stores the result as the new minimum, so later measures of shorter pages keep at least that
 * height.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.chinamobile.view.photoview.HackyViewPager;

public class MeasureHackViewpager extends HackyViewPager {

    public MeasureHackViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureHackViewpager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (getChildCount() > 0) {
            int index = getCurrentItem();
            View child = getChildAt(index);
            // Only the width the parent allows is passed down; the height is left UNSPECIFIED so
            // the child reports its full natural height.
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }
        if (height < getMinimumHeight()) {
            height = getMinimumHeight();
        }
        // Example: a 400 px page with a 300 px minimum gives an exact 400 px height, while a 200
        // px page is raised to 300 px.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void measureHeight() {
        if (getChildCount() > 0) {
            int index = getCurrentItem();
            View child = getChildAt(index);
            // Uses getMeasuredWidth, so the pager must have been measured once already; before
            // that the width is 0.
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h < getMinimumHeight()) {
                h = getMinimumHeight();
            }
            measure(widthSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // Raising the minimum makes this height a floor. For example, after a 500 px page,
            // switching to a 300 px page still measures 500 px in onMeasure.
            setMinimumHeight(h);
        }

    }
}
