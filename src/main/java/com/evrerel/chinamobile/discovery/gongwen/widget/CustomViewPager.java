/*
 * Adds only the constructor used for layout inflation; otherwise it behaves exactly like
 * ViewPager.
 */
package com.evrerel.chinamobile.discovery.gongwen.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 公文待办/已办两页的 ViewPager
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
