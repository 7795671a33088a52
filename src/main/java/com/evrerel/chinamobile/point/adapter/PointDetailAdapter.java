/*
 * Backs a list of point records with one row per PointBean plus one footer row at the end. getView
 * picks the footer layout when the position equals the list size. Otherwise it binds the bean's
 * message, time and signed amount. The footer shows a tip chosen by the point total and is hidden
 * while hasMore is true. setHasMore only changes the flag, so the footer reflects it the next time
 * getView runs.
 */
package com.evrerel.chinamobile.point.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.point.bean.PointBean;

import java.util.List;

public class PointDetailAdapter extends BaseAdapter {

    private  List<PointBean> mList;
    private Context mContext;
    private int point;
    private boolean hasMore;

    public PointDetailAdapter(List<PointBean> list, Context context,int point,boolean hasMore) {
        mList = list;
        mContext = context;
        this.point=point;
        this.hasMore=hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getCount() {


        // The extra slot is the footer; with an empty list the count is 1 and only the footer
        // shows.
        return mList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return position+1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; convertView is not reused, so item and footer
        // layouts are never swapped between rows.
        View view;
        if(position==mList.size()){
            view= LayoutInflater.from(mContext).inflate(R.layout.point_detail_show_item,null);
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.point_detail_item, null);
        }

        ViewHolder holder;
        if(view.getTag()==null){
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        if(position!=mList.size()){
            PointBean pointBean = mList.get(position);
            holder.name.setText(pointBean.getIntegral_msg());
            holder.time.setText(pointBean.getTime());
            // Negative amounts already carry a minus sign from String.valueOf, and others get an
            // explicit plus, so 5 shows as +5 and -3 as -3.
            if(pointBean.getIntegral()<0){
                holder.detail.setText(String.valueOf(pointBean.getIntegral()));
            }else{
                holder.detail.setText("+"+pointBean.getIntegral());
            }
        }else{

            TextView tv = (TextView) view.findViewById(R.id.point_tv_detail_tip);
            // Below 20 points the footer urges the user to do tasks; at 20 or more it shows
            // encouragement.
            if(point<20){
                tv.setText("家里粮仓空空，还不要做任务？");
            }else{
                tv.setText("继续努力吧~");
            }

            // INVISIBLE rather than GONE keeps the footer's space while more pages can still load.
            if(hasMore){
                tv.setVisibility(View.INVISIBLE);
            }else{
                tv.setVisibility(View.VISIBLE);
            }

        }
        return view;
    }


    class ViewHolder{
        TextView name,detail,time;
        ViewHolder(View v){
            name = (TextView) v.findViewById(R.id.tv_detail_name);
            detail= (TextView) v.findViewById(R.id.tv_detail_point);
            time = (TextView) v.findViewById(R.id.tv_time_create);
        }
    }

}
