/*
 * Adapter for the list of collected contacts. Each row shows the contact's name and department,
 * and the avatar is drawn by ContactInfo itself. The list is held by reference, so the owner's
 * changes appear after notifyDataSetChanged.
 */
package com.evrerel.chinamobile.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 收藏的联系人：头像、名字和所在部门
 */
public class ContactCollectAdapter extends BaseAdapter {

    private List<ContactInfo> list;
    private Context context;

    public ContactCollectAdapter(List<ContactInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every view in the row is reset on each bind so none keeps
        // the previous contact's data.
        if (convertView == null) {
            // Inflating with a null parent means the item root's layout parameters are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_collect_item, null);
        }
        ContactInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.name_text)).setText(info.name);
        ((TextView) convertView.findViewById(R.id.department_text)).setText(info.organizationName);
        // Avatar loading is left to ContactInfo.showAvatar with this row's image view.
        info.showAvatar((SimpleDraweeView) convertView.findViewById(R.id.contact_icon_image), context);
        return convertView;
    }
}
