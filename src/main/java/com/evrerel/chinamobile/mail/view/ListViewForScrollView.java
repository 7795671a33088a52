/*
 * A list for use inside a ScrollView that sizes itself to the total height of its rows, so the
 * outer view does the scrolling.
 */
package com.evrerel.chinamobile.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的列表，按全部行的高度展开
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST limit of Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, whose
		// top two bits hold the mode; ListView then measures every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
