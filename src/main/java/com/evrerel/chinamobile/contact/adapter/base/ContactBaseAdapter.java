/*
 * Base for contact list adapters: each reports its AdapterType and handles item clicks itself.
 */
package com.evrerel.chinamobile.contact.adapter.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * 通讯录列表Adapter的基类：列表的点击交给Adapter按自己的类型处理
 */
public abstract class ContactBaseAdapter extends BaseAdapter {

    public abstract AdapterType getType();

    public abstract void onItemClick(AdapterView<?> parent, View view, int position);
}
