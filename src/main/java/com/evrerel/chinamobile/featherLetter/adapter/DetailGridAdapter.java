/*
 * Fills one grid cell per ContactInfo with its name and avatar, using the layout id given to the
 * constructor.
 */
package com.evrerel.chinamobile.featherLetter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;

import java.util.List;

/**
 * 羽信详情里已读/未读的人：每格头像和名字
 */
public class DetailGridAdapter extends ArrayAdapter<ContactInfo> {

    private final int resource;

    public DetailGridAdapter(Context context, int resource, List<ContactInfo> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled view; with a null parent the root's layout_
            // parameters from the XML are not applied. Both fields are overwritten for every
            // position, so reused cells keep no old data.
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
        }
        ContactInfo contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(contact.name);
        contact.showAvatar((ImageView) convertView.findViewById(R.id.img_photo), getContext());
        return convertView;
    }
}
