/*
 * Wraps one scrollable view created by the subclass and turns vertical drags into refresh
 * callbacks: onInterceptTouchEvent takes over a move only when the drag exceeds PULL_DISTANCE
 * toward an edge the subclass reports as reached, and onTouchEvent fires the callback on release.
 * While mRefreshing is true no drag is taken and setRefreshing does nothing; onRefreshComplete
 * clears it and hides mLoadingLabel. Subclasses decide where mLoadingLabel sits.
 */
package com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

/**
 * 下拉刷新、上拉加载的容器：包住一个可滚动的视图，在顶部下拉时回调 onPullDownToRefresh，在底部上拉时回调
 * onPullUpToRefresh，直到 onRefreshComplete 为止不再回调。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showHeader() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooter() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUp();
	}

	/** 手指移动多少像素算一次拉动 */
	private static final int PULL_DISTANCE = 60;

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;
	protected final TextView mLoadingLabel;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mLoadingLabel = new TextView(context);
		mLoadingLabel.setGravity(Gravity.CENTER);
		mLoadingLabel.setText(R.string.pull_to_refresh_refreshing_label);
		mLoadingLabel.setVisibility(View.GONE);
		// createRefreshableView runs inside this constructor, before subclass fields are
		// initialised, so implementations must not rely on their own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可滚动的视图已滚到最上面 */
	protected abstract boolean isReadyForPullStart();

	/** 可滚动的视图已滚到最下面 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			refresh(true);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mLoadingLabel.setVisibility(View.GONE);
	}

	/**
	 * Does nothing, and leaves mRefreshing false, when no listener is set or the mode is DISABLED;
	 * a pull from the end notifies onPullUp before onPullUpToRefresh.
	 */
	private void refresh(boolean start) {
		if (mListener == null || mMode == Mode.DISABLED) {
			return;
		}
		mRefreshing = true;
		mLoadingLabel.setVisibility(View.VISIBLE);
		if (start) {
			mListener.onPullDownToRefresh(this);
		} else {
			mListener.onPullUp();
			mListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			float dy = ev.getY() - mDownY;
			// Positive dy means the finger moved down; for example down at 100 and a move to 170
			// gives dy 70, above 60, so the move is taken over only if the header mode is on and
			// the view is at its top.
			return (dy > PULL_DISTANCE && mMode.showHeader() && isReadyForPullStart())
					|| (dy < -PULL_DISTANCE && mMode.showFooter() && isReadyForPullEnd());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After the gesture is taken over, the refresh is decided on release with the same sign
		// rule; the edge check is not repeated here.
		if (ev.getAction() == MotionEvent.ACTION_UP && !mRefreshing) {
			float dy = ev.getY() - mDownY;
			if (dy > PULL_DISTANCE && mMode.showHeader()) {
				refresh(true);
			} else if (dy < -PULL_DISTANCE && mMode.showFooter()) {
				refresh(false);
			}
		}
		// Always consumes, so the remaining events of a taken-over gesture reach this method.
		return true;
	}
}
