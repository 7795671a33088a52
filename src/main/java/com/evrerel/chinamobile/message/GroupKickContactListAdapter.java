/*
 * Backs a checkable contact list for choosing group members to remove. setContactList stores the
 * members and the host and rebuilds mList, a flat sequence of header rows and contact rows.
 * getView renders mList through ViewHolder, and the SectionIndexer methods search it. Selection
 * lives on each ContactInfo in its showMinus flag: onItemClick toggles it, getView mirrors it in
 * the checkbox, and getSelectList collects the flagged contacts and refreshes the phone list that
 * getSelectListTel returns.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class GroupKickContactListAdapter extends ContactBaseAdapter implements SectionIndexer {
    private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
    private List<ListItem> mList = new ArrayList<ListItem>();
    private Context context;
    private LayoutInflater layoutInflater;
    private ContactInfo host;
    /**
     * Phone numbers from the last getSelectList call; only getSelectList refills this list, so
     * call it first.
     */
    private ArrayList<String> selectListTel = new ArrayList<String>();

    public GroupKickContactListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces both inputs and rebuilds the rows at once; list is kept by reference, so later
     * changes to it show up only after another call here.
     */
    public void setContactList(List<ContactInfo> list, ContactInfo host) {
        this.contactList = list;
        this.host = host;
        buildDataList();
    }

    public List<ContactInfo> getContactList() {
        return contactList;
    }

    /**
     * Walks the built rows rather than contactList, so the host row counts too if its flag is set,
     * and header rows are skipped. It clears selectListTel and refills it with each selected
     * contact's tele, in row order.
     */
    public ArrayList<ContactInfo> getSelectList() {
        ArrayList<ContactInfo> selectList = new ArrayList<ContactInfo>();
        selectListTel.clear();
        for (ListItem item : mList) {
            if (item.getType() == ListItem.CONTACT) {
                ContactInfo contact = (ContactInfo) item.getData();
                if (contact != null && contact.isShowMinus()) {
                    selectList.add(contact);
                    selectListTel.add(contact.tele);
                }
            }
        }
        return selectList;
    }

    public ArrayList<String> getSelectListTel() {
        return selectListTel;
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

    /**
     * Reuses convertView and its tagged ViewHolder. The one row layout holds both a contact area
     * and a header area, and each bind shows one and hides the other. For the group chairman the
     * checkbox is INVISIBLE, so it keeps its space. The checked state is set from getShowMinus on
     * every bind, so a reused row never keeps another contact's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.organ_tree_listitem_new_index, null);
            holder.contentView = (RelativeLayout) convertView.findViewById(R.id.item_content_layout);
            holder.iconImage = (SimpleDraweeView) convertView.findViewById(R.id.contact_icon_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.positionText = (TextView) convertView.findViewById(R.id.position_text);
            holder.departmentText = (TextView) convertView.findViewById(R.id.department_text);
            holder.sectionView = (RelativeLayout) convertView.findViewById(R.id.item_section_layout);
            holder.sectionText = (TextView) convertView.findViewById(R.id.section_text);

            holder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.group_select_other);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ListItem item = mList.get(position);
        if (item.getType() == ListItem.CONTACT) {
            ContactInfo contact = (ContactInfo) item.getData();
            if (contact != null) {
                if (contact.isGroupChairMan()) {
                    holder.itemCheckBox.setVisibility(View.INVISIBLE);
                } else {
                    holder.itemCheckBox.setVisibility(View.VISIBLE);
                }
                holder.itemCheckBox.setChecked(contact.getShowMinus());

                holder.showContentLayout();

                holder.iconImage.setVisibility(View.VISIBLE);
                contact.showAvatar(holder.iconImage, context);

                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(contact.name);
                holder.positionText.setText(contact.fullOrgName);
            }
        } else if (item.getType() == ListItem.CHARACTER) {
            holder.showSectionLayout();
            holder.sectionText.setText((String) item.getData());
        }

        return convertView;
    }

    /**
     * Flips the clicked contact's showMinus flag unless that contact is the group chairman; header
     * rows and views without a ViewHolder tag are ignored. The checkbox shows the new flag when
     * getView next binds that row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null) {
            ListItem info = mList.get(position);
            if (info != null) {
                if (info.getType() == ListItem.CONTACT) {
                    ContactInfo contact = (ContactInfo) info.getData();
                    if (contact != null) {
                        // the group owner cannot be selected
                        if (!contact.isGroupChairMan()) {
                            if (contact.getShowMinus()) {
                                contact.setShowMinus(false);
                            } else {
                                contact.setShowMinus(true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public AdapterType getType() {
        return AdapterType.GROUP_CHAT_LIST;
    }

    /**
     * One row of mList, either a contact (CONTACT) or a header text (CHARACTER); getData returns
     * the contact or the header string according to type.
     */
    private class ListItem {
        static final int CONTACT = 0;
        static final int CHARACTER = 1;
        int type = -1;
        String character = "";
        ContactInfo contact = null;

        public ListItem(ContactInfo contact) {
            type = CONTACT;
            this.contact = contact;
        }

        public ListItem(String character) {
            type = CHARACTER;
            this.character = character;
        }

        public Object getData() {
            return type == CONTACT ? contact : type == CHARACTER ? character : null;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Cached views of one row, stored as the row's tag so getView and onItemClick can reach them
     * without new lookups.
     */
    public static class ViewHolder {
        RelativeLayout contentView;
        SimpleDraweeView iconImage;
        TextView nameText;
        TextView positionText;
        TextView departmentText;

        RelativeLayout sectionView;
        TextView sectionText;

        CheckBox itemCheckBox;

        public CheckBox getCB() {
            return itemCheckBox;
        }

        /**
         * Contact rows and header rows share one layout, so this method and showSectionLayout swap
         * which half is visible.
         */
        void showContentLayout() {
            contentView.setVisibility(View.VISIBLE);
            sectionView.setVisibility(View.GONE);
        }

        void showSectionLayout() {
            contentView.setVisibility(View.GONE);
            sectionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds mList. When host is set it goes first, under a 群主 header, and then each non-null
     * contact follows in contactList order. A contact's header is the uppercased PinYinUtility
     * sort key of its first character when that key starts with a letter, else "#". A header is
     * added only when it differs from the previous one, so the input must already be grouped by
     * key. Example: if Anna, Bob and Bill have keys starting A, B, B, the rows are A, Anna, B,
     * Bob, Bill.
     */
    private void buildDataList() {
        mList.clear();
        if (host != null){
            mList.add(new ListItem("群主"));
            mList.add(new ListItem(host));
        }

        // Starts empty so the first contact with a non-empty key always opens a header; a contact
        // whose key is empty is placed under whatever header came before it.
        String section = "";
        if (contactList != null && contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                ContactInfo contact = contactList.get(i);
                if (contact != null) {
                    String name = contact.name;
                    char firstChar = name.toUpperCase().charAt(0);
                    String fc = String.valueOf(firstChar);
                    fc = PinYinUtility.getSorkKey(fc);
                    if (fc.length() > 0) {
                        String temp = StringUtils.isLetter(fc.toUpperCase().charAt(0)) ? fc.toUpperCase() : "#";
                        if (!temp.equals(section)) {
                            section = temp;
                            ListItem item = new ListItem(section);
                            mList.add(item);
                        }
                    }
                    mList.add(new ListItem(contactList.get(i)));
                }
            }
        }
    }

    /**
     * Returns the row index of the first letter header whose sort key's first character, as a char
     * code, equals sectionIndex; e.g. 66 ('B') finds the B header. Contact rows and the 群主 header
     * are skipped. The result is -1 when nothing matches, or as soon as any header yields an empty
     * key.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        int positionIndex =  -1;
        for(int i=0;i<getCount();i++){
            ListItem item = mList.get(i);
            if (item.getType() == ListItem.CONTACT) {
                continue;
            }else if(item.getType() == ListItem.CHARACTER){
                String section = (String) item.getData();
                if(!section.equals("群主")){
                    char firstChar = section.toUpperCase().charAt(0);
                    String fc = String.valueOf(firstChar);
                    fc = PinYinUtility.getSorkKey(fc);
                    if (fc.length() == 0)
                        return -1;
                    if(fc.toUpperCase().charAt(0)==sectionIndex){
                        positionIndex = i;
                        break;
                    }
                }

            }
        }
        return positionIndex;
    }

    /**
     * Returns the char code of the first character of the uppercased sort key for the row's text:
     * the contact name for contact rows, the header text for header rows. This is the same kind of
     * value getPositionForSection takes as sectionIndex.
     */
    @Override
    public int getSectionForPosition(int position) {
        ListItem item = mList.get(position);
        String name = item.getType() == ListItem.CONTACT ? ((ContactInfo) item.getData()).name : (String) item.getData();
        String sortKay = PinYinUtility.getSorkKey(String.valueOf(name.charAt(0)));
        return sortKay.toUpperCase().charAt(0);
    }

    /**
     * Returns null, so no section labels are exposed; lookups rely on the two char-code methods
     * above.
     */
    @Override
    public Object[] getSections() {
        return null;
    }
}
