/*
 * List adapter that shows NotificationMessage rows from mList. mList is package-visible and is
 * filled from outside; while it is null the count is 0. getView reuses row views through a
 * ViewHolder stored as the tag, formats each item's time twice, and loads the picture with
 * Universal Image Loader when a URL exists. A row click reads the position saved in the holder and
 * opens NotificationDetailActivity with that message as a Parcelable under "notificationMsg".
 */
package com.evrerel.chinamobile.more;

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
import com.evrerel.chinamobile.notification.activity.NotificationDetailActivity;
import com.evrerel.chinamobile.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class AffairsAdapter extends BaseAdapter{

    List <NotificationMessage> mList;
    private Context mContext;
    /**
     * Instance formatters reused for every row: a full timestamp and a short month-day label.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf_simple = new SimpleDateFormat("MM月dd日");

    public AffairsAdapter (Context context){
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList != null?mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null?mList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered. The holder caches the
            // child views so later binds skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_notification_title);
            holder.creatTime = (TextView) convertView.findViewById(R.id.tv_incoming_date);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_notification);
            holder.simpleTime = (TextView) convertView.findViewById(R.id.tv_simple_date);
            holder.mainContent = (TextView) convertView.findViewById(R.id.tv_main_text_incoming);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NotificationMessage item = (NotificationMessage) getItem(position);
        // The time string is parsed with the same pattern that sdf formats with, so the full label
        // reproduces it. The short label comes from the same Date.
        long time = Utility.stringToLong(item.getTime(), "yyyy-MM-dd HH:mm:ss");
        java.util.Date dt = new Date(time);
        String sDateTime = sdf.format(dt);

        holder.creatTime.setText(sDateTime);
        holder.title.setText(item.getTitle());

        holder.simpleTime.setText(sdf_simple.format(dt));

        String uri = item.getPicURL();
        // An empty or null URL sets the image to GONE explicitly, so a recycled row does not keep
        // the previous item's picture.
        if (uri != null && uri.length() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(uri, holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // 位置保存在holder中，标签仍是holder以便复用
        holder.position = position;
        holder.mainContent.setText(item.getContent());

        // The listener reads the position from the tag at click time, not from this call, so a
        // recycled row always opens the item it currently shows.
        convertView.setOnClickListener(new MyListener());
        return convertView;
    }

    class ViewHolder {
        TextView title, creatTime,simpleTime;
        TextView mainContent;
        ImageView image;
        int position;
    }

    public class MyListener  implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, NotificationDetailActivity.class);
            Bundle mBundle = new Bundle();
            // v is the row view, whose tag is the ViewHolder set in getView.
            int pos = ((ViewHolder) v.getTag()).position;
            NotificationMessage mItem  = mList.get(pos);
            mBundle.putParcelable("notificationMsg", mItem);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);
        }
    }
}
