/*
 * Adapts PullToRefreshBase to a ListView: the loading label becomes a list header, the edge checks
 * read child positions, and the setters forward to the inner list.
 */
package com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新的 ListView。加载提示作为列表的第一个头部，所以列表项的位置从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing false makes the header unselectable, so clicks on it do not reach the item
		// listener; getHeaderViewsCount() is at least 1 afterwards.
		getRefreshableView().addHeaderView(mLoadingLabel, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// android.R.id.list is the id a ListFragment or ListActivity looks up for its list.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// An empty list counts as at the top; otherwise the first visible position may be the
		// header or the first row, and the first child must not be scrolled above the top padding.
		ListView lv = getRefreshableView();
		// the loading label above the first row has no height while it is hidden
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() <= lv.getHeaderViewsCount() && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int last = lv.getChildCount() - 1;
		// Ready when the last adapter position, header included, is on screen and the last child's
		// bottom is within the view; for example with 21 entries the last visible position must be
		// 20.
		return last < 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1 && lv.getChildAt(last).getBottom() <= lv.getHeight());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setEmptyView(View emptyView) {
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyView(emptyView);
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View newEmptyView) {
			super.setEmptyView(newEmptyView);
		}
	}
}
