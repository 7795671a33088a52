package com.evrerel.chinamobile.discovery.interestsgroup.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evrerel.chinamobile.mail.view.ListViewForScrollView;

/**
 * 不滚动的列表：放在 ScrollView 中，按全部行的高度展开
 */
public class NoScrollListView extends ListViewForScrollView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
