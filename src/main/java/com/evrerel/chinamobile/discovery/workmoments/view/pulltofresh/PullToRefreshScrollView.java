/*
 * Puts a ScrollView under PullToRefreshBase and reroutes every other child added to this layout,
 * such as those from XML, into that ScrollView; the loading label is inserted above it at index 0.
 */
package com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView：布局里写在它里面的子视图放进 ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(mLoadingLabel, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The base constructor adds the ScrollView through this override, so it and the label stay
		// direct children; a ScrollView holds only one child.
		if (child == getRefreshableView() || child == mLoadingLabel) {
			super.addView(child, index, params);
		} else {
			getRefreshableView().addView(child, params);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView sv = getRefreshableView();
		View child = sv.getChildAt(0);
		// For example content 2000 high in an 800-high ScrollView is at the end once scrollY
		// reaches 1200; no child also counts as the end.
		return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
	}
}
