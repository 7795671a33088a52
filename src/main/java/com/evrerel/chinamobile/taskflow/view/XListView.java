/*
 * Adds no behaviour; its two constructors forward to the parent, covering creation from code and
 * from layout inflation.
 */
package com.evrerel.chinamobile.taskflow.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载的列表，即 com.evrerel.chinamobile.view.XListView（任务等界面以此名引用）
 */
public class XListView extends com.evrerel.chinamobile.view.XListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
