/*
 * Lists notification messages as rows: getView fills one row per message, inflating a new row only
 * when no recycled one is passed in. Each row shows the title, the content, a full timestamp, a
 * month-day label and an optional picture loaded through Universal Image Loader. The row's
 * position is stored as its tag. The click listener, chosen by the message's isUrl flag, reads
 * that tag back to find the message in the same list the adapter was built with. It then opens a
 * detail activity with that message.
 */
package com.evrerel.chinamobile.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.notification.NotificationMessage;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//通知adapter

public class notificationAdapter extends BaseAdapter {
	/**
	 * Same pattern that getView uses to parse the stored time, so the full timestamp is shown in
	 * the form it was received.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Month and day label, with the literal characters 月 and 日 after the two-digit month and day.
	 */
	private SimpleDateFormat sdf_simple = new SimpleDateFormat("MM月dd日");
	private Context mContext;
	
	List<NotificationMessage> mList;
	
	public notificationAdapter(Context context,List<NotificationMessage> list){
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they change when the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old content, which is why every field below is set on each
		// call.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_item, null);
		}

		NotificationMessage item = (NotificationMessage) getItem(position);
		
		TextView title = (TextView) convertView.findViewById(R.id.tv_notification_title);
		TextView creatTime = (TextView) convertView.findViewById(R.id.tv_incoming_date);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_notification);
		TextView simpleTime = (TextView) convertView.findViewById(R.id.tv_simple_date);
		TextView mainContent = (TextView) convertView.findViewById(R.id.tv_main_text_incoming);
		
		MyLogger.getLogger("notification").i("notification time："+item.getTime());
		// The time string is parsed once into epoch milliseconds, and both formatters below work
		// from that one Date.
		long time = Utility.stringToLong(item.getTime(), "yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(time);
		String sDateTime = sdf.format(dt);
		creatTime.setText(sDateTime);
		title.setText(item.getTitle());
		
		simpleTime.setText(sdf_simple.format(dt));
		
		String uri = item.getPicURL();
		
		// A null or empty URL hides the picture; both branches set visibility because a recycled
		// row may still show the last row's state.
		if(uri != null && uri.length()>0){
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(uri, image);
		}else{
			image.setVisibility(View.GONE);
		}
		
		// the click listeners read the list position back from the tag
		convertView.setTag(position);
		
		mainContent.setText(item.getContent());
		
		// Only the exact string "1" selects the web detail screen, and getIsUrl must not return
		// null here; the listener is replaced on every bind so a recycled row never opens the
		// previous message.
		if(item.getIsUrl().equals("1")){
			convertView.setOnClickListener(new MyWebListener());
		}else{
			convertView.setOnClickListener(new MyListener());
		}
		
		return convertView;
	}

	/**
	 * Looks up the clicked message by the tag position and hands it to WebDetailActivity as a
	 * Parcelable under the key "notificationMsg".
	 */
	public class MyWebListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(mContext,WebDetailActivity.class);
			Bundle mBundle =new Bundle();
			int pos =(Integer)v.getTag();
			NotificationMessage mItem = mList.get(pos);
			mBundle.putParcelable("notificationMsg", mItem);
			intent.putExtras(mBundle);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Same lookup and extra key as MyWebListener, but it opens NotificationDetailActivity instead.
	 */
	public class MyListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(mContext,NotificationDetailActivity.class);
			Bundle mBundle =new Bundle();
			int pos =(Integer)v.getTag();
			NotificationMessage mItem = mList.get(pos);
			mBundle.putParcelable("notificationMsg", mItem);
			intent.putExtras(mBundle);
			mContext.startActivity(intent);
		}
	}
}
