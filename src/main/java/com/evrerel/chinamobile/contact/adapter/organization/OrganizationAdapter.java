/*
 * Shows one level of an organization tree: first the current department's contacts, then its
 * sub-departments. Positions below the contact count map to contacts, and the rest map to
 * departments. Tapping a department makes it the current one and redraws the list. Tapping a
 * contact does nothing here, and subclasses override that case.
 */
package com.evrerel.chinamobile.contact.adapter.organization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;

import java.util.List;

/**
 * 组织架构的一层：先列出本部门的联系人，再列出下级部门。点击下级部门时它成为当前部门。
 */
public class OrganizationAdapter extends ContactBaseAdapter {

    private Context context;
    /**
     * The only navigation state. No parent chain is kept, so getCurrentOrg is how callers learn
     * where the list is.
     */
    private ContactOrganization currentOrg;

    public OrganizationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not redraw, so callers must call notifyDataSetChanged afterwards.
     */
    public void bindData(ContactOrganization org) {
        currentOrg = org;
    }

    public ContactOrganization getCurrentOrg() {
        return currentOrg;
    }

    /**
     * A null department or a null list counts as zero rows.
     */
    private int contactCount() {
        return currentOrg == null || currentOrg.getContactList() == null ? 0 : currentOrg.getContactList().size();
    }

    private int orgCount() {
        return currentOrg == null || currentOrg.getOrganizationList() == null ? 0 : currentOrg.getOrganizationList().size();
    }

    @Override
    public int getCount() {
        return contactCount() + orgCount();
    }

    @Override
    public Object getItem(int position) {
        int contacts = contactCount();
        // For example, with 3 contacts and 2 sub-departments, positions 0–2 are contacts, position
        // 3 is department 0 and position 4 is department 1.
        return position < contacts ? currentOrg.getContactList().get(position)
                : currentOrg.getOrganizationList().get(position - contacts);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.organization_list_item, null);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
        TextView positionText = (TextView) convertView.findViewById(R.id.position_text);
        Object item = getItem(position);
        if (item instanceof ContactInfo) {
            nameText.setText(((ContactInfo) item).name);
            positionText.setText(((ContactInfo) item).position_name);
            // Visibility is set in both branches because recycled rows may last have shown a
            // department.
            positionText.setVisibility(View.VISIBLE);
        } else {
            nameText.setText(((ContactOrganization) item).getName());
            positionText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public AdapterType getType() {
        return AdapterType.ORGANIZATION;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        Object item = getItem(position);
        if (item instanceof ContactOrganization) {
            // Moves down one level in place.
            currentOrg = (ContactOrganization) item;
            notifyDataSetChanged();
        }
    }
}
