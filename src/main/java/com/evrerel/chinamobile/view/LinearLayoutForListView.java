/*
 * Vertical LinearLayout that builds one child per adapter item, for use inside a ScrollView
 * instead of a ListView. setAdapter registers a DataSetObserver, and every data change rebuilds
 * all rows from scratch. Item clicks and long clicks go to the listener interfaces, together with
 * the item and position captured when the row was built.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 竖排的 LinearLayout，按 LinearLayoutBaseAdapter 一次排出全部行（放在 ScrollView 里代替 ListView）。
 */
public class LinearLayoutForListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(View v, Object obj, int position);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(View v, Object obj, int position);
	}

	private LinearLayoutBaseAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rebuilds the rows whenever the adapter reports a change.
			bindLinearLayout();
		}
	};

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public LinearLayoutBaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		if (this.adapter != null) {
			// Stops rebuilding for an adapter that is no longer displayed.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// adapter must not be null.
		adapter.registerDataSetObserver(observer);
		bindLinearLayout();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	private void bindLinearLayout() {
		// Old rows are dropped and every row is built anew with no view recycling, so the cost
		// grows with the item count.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final Object obj = adapter.getItem(i);
			View v = adapter.getView(i, null, this);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The listener field is read at click time, so a listener set after
						// setAdapter still works.
						onItemClickListener.onItemClick(v, obj, position);
					}
				}
			});
			v.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Without a listener this returns false, so the long press is not consumed.
					return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(v, obj, position);
				}
			});
			addView(v);
		}
	}
}
