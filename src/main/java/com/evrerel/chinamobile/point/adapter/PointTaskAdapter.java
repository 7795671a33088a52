/*
 * Adapter that shows point tasks in a list, one row per bean, with the task name and its point
 * reward. It keeps a reference to the caller's list. Positions double as item ids.
 */
package com.evrerel.chinamobile.point.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.point.bean.PointTaskBean;

import java.util.List;

/**
 * 积分首页的任务列表：每行显示任务名称和可得积分
 */
public class PointTaskAdapter extends BaseAdapter {

    /**
     * Stored by reference, not copied, so later changes to the caller's list show up here.
     */
    private List<PointTaskBean> mList;
    private Context mContext;

    public PointTaskAdapter(List<PointTaskBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; a new one is inflated only when none is offered.
        if (convertView == null) {
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.point_task_item, null);
        }
        PointTaskBean bean = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_task_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.tv_task_point)).setText(bean.getIntegral() == null ? "" : "+" + bean.getIntegral());
        return convertView;
    }
}
