/*
 * Adds a check box to organization rows, for contacts only. Ticks are not stored in the rows: each
 * bind reads the shared result map, which is keyed by phone number. Contact taps go to the
 * SelectCallBack. Department taps fall through to the parent class and open that department.
 */
package com.evrerel.chinamobile.contact.adapter.selectcontact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.contact.adapter.organization.OrganizationAdapter;

import java.util.HashMap;

/**
 * 选择联系人时的组织架构：联系人行可勾选，点击部门行进入该部门
 */
public class SelectContactAdapter extends OrganizationAdapter {

    /**
     * Held by reference from the caller and read on every bind. Changes made through the callback
     * therefore show after notifyDataSetChanged.
     */
    private HashMap<String, ContactInfo> mResultMap;
    private SelectContactTreeNewActivity.SelectCallBack callback;

    public SelectContactAdapter(Context context, HashMap<String, ContactInfo> result,
                                SelectContactTreeNewActivity.SelectCallBack callBack, boolean isFromMail) {
        super(context);
        this.mResultMap = result;
        this.callback = callBack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent class fills the name and position, and this method adds only the check box.
        View view = super.getView(position, convertView, parent);
        CheckBox selCheck = (CheckBox) view.findViewById(R.id.select_check);
        Object item = getItem(position);
        if (item instanceof ContactInfo) {
            selCheck.setVisibility(View.VISIBLE);
            selCheck.setChecked(mResultMap.containsKey(((ContactInfo) item).tele));
        } else {
            selCheck.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public AdapterType getType() {
        return AdapterType.SELECT_CONTACT;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        Object item = getItem(position);
        if (!(item instanceof ContactInfo)) {
            super.onItemClick(parent, view, position);
            return;
        }
        ContactInfo info = (ContactInfo) item;
        // If the callback disables this phone number, the tap is ignored completely.
        if (callback.isCheckBoxEnable(info.tele)) {
            if (mResultMap.containsKey(info.tele)) {
                callback.onUndoSelected(info.tele);
            } else if (callback.onSelected(info.tele, info) == SelectResultType.MAX_NUM) {
                return;
            }
            notifyDataSetChanged();
            callback.refreshView();
        }
    }
}
