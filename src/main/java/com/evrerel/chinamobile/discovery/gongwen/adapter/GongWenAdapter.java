/*
 * Binds a list of GongWen records into RecyclerView cards showing creator name, start time and
 * title, and reports card clicks as the bound record. The list is held by reference, so its owner
 * changes it and then calls notifyDataSetChanged. Every card uses the one background drawable
 * given to the constructor.
 */
package com.evrerel.chinamobile.discovery.gongwen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.gongwen.bean.GongWen;

import java.util.List;

public class GongWenAdapter extends RecyclerView.Adapter<GongWenAdapter.ViewItemHolder> {

	private List<GongWen> list;
	private Context mContext;
	/**
	 * Null until setOnItemClickListener is called; clicks before then are ignored.
	 */
	private OnItemClickListener mOnItemClickListener = null;
	/**
	 * The constructor always overwrites this default with its bgRes argument.
	 */
	private int bgRes = R.drawable.task_white_corner_bg;

	public GongWenAdapter(List<GongWen> list,Context c,int bgRes) {
		this.list = list;
		mContext = c;
		this.bgRes = bgRes;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener){
		mOnItemClickListener = itemClickListener;
	}

	/**
	 * Caches the card container and its three text views so binding does no view lookups.
	 */
	public static class ViewItemHolder extends RecyclerView.ViewHolder {

		public RelativeLayout mCardView;
		public TextView mTitleTv ;
		public TextView mTimeTv ;
		public TextView mContentTv ;

		public ViewItemHolder(View view) {
			super(view);
			mCardView = (RelativeLayout) view.findViewById(R.id.cardview) ;
			mTitleTv = (TextView) view.findViewById(R.id.title_tv);
			mTimeTv = (TextView) view.findViewById(R.id.time_tv);
			mContentTv = (TextView) view.findViewById(R.id.content_tv);
		}
	}

	@Override
	public GongWenAdapter.ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gongwen_detail_item, parent, false);
		return new ViewItemHolder(view);

	}

	@Override
	public void onBindViewHolder(final ViewItemHolder viewHolder, final int position) {
		final GongWen gongWen  = list.get(position) ;
		viewHolder.mCardView.setBackgroundResource(bgRes);
		viewHolder.mTitleTv.setText(gongWen.createUserName);
		viewHolder.mTimeTv.setText(gongWen.traceStartTime);
		viewHolder.mContentTv.setText(gongWen.traceTitle);

		// A new click listener is set on every bind, so a recycled card reports the record now at
		// its position rather than the one it first showed.
		viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checked at click time, so a listener set after binding still receives clicks.
				if(mOnItemClickListener != null){
					mOnItemClickListener.onItemClick(gongWen);
				}
			}
		});

	}

	public interface OnItemClickListener {
	    void onItemClick(GongWen data);
	}


	@Override
	public int getItemCount() {
		return list.size();
	}

}
