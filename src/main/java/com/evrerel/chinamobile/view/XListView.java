/*
 * Adds two things to a ListView: a text header that appears while the list is pulled down at its
 * top, and a text footer that loads more on tap or when scrolling stops on the last row.
 * onTouchEvent adds up the downward drag in mPulled; a release past PULL_LOAD_MORE_DELTA sets the
 * refreshing flag and calls onRefresh. startLoadMore sets the loading flag and calls onLoadMore.
 * These flags block repeat requests until the caller ends them with stopRefresh or stopLoadMore.
 * The list is its own scroll listener and forwards scroll events to any listener set from outside.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点底部）加载更多的 ListView。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Pull distance in raw pixels that must be exceeded before a release starts a refresh.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * -1 means no gesture is being tracked; the MOVE branch then takes its current position as the
	 * starting point.
	 */
	private float mLastY = -1;
	private float mPulled = 0;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls the super method directly because the override below only stores an outside
		// listener, and this list must stay the real listener for load-more on idle.
		super.setOnScrollListener(this);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText("下拉刷新");
		mHeaderView.setVisibility(View.GONE);
		// Added as not selectable, so the header cannot be picked as a list item.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 20, 0, 20);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Also not selectable as an item; taps reach it only through its own click listener.
		addFooterView(mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderView.setVisibility(View.GONE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setText("查看更多");
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setVisibility(View.GONE);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE without a preceding DOWN starts tracking here, so its first delta is zero.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing) {
				// mPulled is clamped at zero, so pushing back up cancels the pull instead of going
				// negative. For example, moves of +30 and +30 give 60, which is over 50, so the
				// header shows the release prompt.
				mPulled = Math.max(0, mPulled + deltaY);
				if (mPulled > 0) {
					mHeaderView.setVisibility(View.VISIBLE);
					mHeaderView.setText(mPulled > PULL_LOAD_MORE_DELTA ? "松开刷新" : "下拉刷新");
				}
			}
			break;
		// UP, CANCEL and any other action end the gesture. Past the threshold a refresh starts and
		// the header stays visible until stopRefresh; otherwise the header hides unless a refresh
		// is already running.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mPulled > PULL_LOAD_MORE_DELTA) {
				mPullRefreshing = true;
				mHeaderView.setText("正在刷新...");
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				mHeaderView.setVisibility(View.GONE);
			}
			mPulled = 0;
			break;
		}
		// The event is always passed on, so the list still scrolls normally during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Outside listener; both scroll callbacks forward to it after their own handling.
	 */
	private OnScrollListener mScrollListener;

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so a count above 2 means at least one data row
		// is present before a load is triggered.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && getCount() > 2) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
