/*
 * Measures its height under an AT_MOST limit of Integer.MAX_VALUE >> 2, a size that fits in the
 * bits MeasureSpec keeps for size. Every row then gets laid out, so the list itself never scrolls.
 */
package com.evrerel.chinamobile.discovery.interestsgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：高度撑到能放下全部列表项，用在可滚动的页面里面。
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
