/*
 * Adapter for saved search keywords. Each row shows one keyword, and its delete icon reports the
 * row position to the onClickEnvent listener. The caller maps that position back to its own list.
 * A null list shows as empty.
 */
package com.evrerel.chinamobile.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.bean.SearchHistoryBean;

import java.util.List;

/**
 * 搜索历史：每行一个关键字，行上的删除按钮交给onClickEnvent
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<SearchHistoryBean> list;
    private onClickEnvent listener;

    public SearchHistoryAdapter(Context context, List<SearchHistoryBean> list, onClickEnvent listener) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public SearchHistoryBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_keywords)).setText(list.get(position).getKeywords());
        // The listener is attached again on every bind, so a recycled row reports its current
        // position, not the one it was first built for.
        convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps on the delete icon do nothing.
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Gets only the row position. The owner must look up and remove the item, then refresh the
     * adapter.
     */
    public interface onClickEnvent {
        void onClick(int postion);
    }
}
