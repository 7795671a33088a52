/*
 * Abstract BaseAdapter over a list of arbitrary objects; subclasses supply getView and can use
 * getLayoutInflater to build it. A null list counts as empty: getCount returns 0 and getItem
 * returns null.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/*
 * 功能同BaseAdapter
 */
public abstract class LinearLayoutBaseAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<? extends Object> list;
	
	public void setList(List<? extends Object> list) {
		this.list = list;
	}

	public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public LinearLayoutBaseAdapter(Context context) {
		super();
		this.context = context;
	}

	public LayoutInflater getLayoutInflater(){
		// Returns null when the adapter was constructed with a null context.
		if(context != null){
			return LayoutInflater.from(context);
		}else{
			return null;
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}
}
