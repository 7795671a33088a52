/*
 * Builds a group chat's member list as contact rows mixed with alphabetical section headers, with
 * an optional host shown first under its own header. setContactList stores the contacts and host,
 * then buildDataList flattens them into mList as ListItem entries, each a contact or a header
 * string. getView, onItemClick and the SectionIndexer methods all index into that flattened list.
 * Contacts are not sorted here: a header is added each time the section letter differs from the
 * previous contact's, so the caller's order decides how the headers group.
 */
package com.evrerel.chinamobile.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表adapter
 *
 * @className GroupChatContactListAdapter
 *
 */
public class GroupChatContactListAdapter extends ContactBaseAdapter implements SectionIndexer {
	private Context context;
	private LayoutInflater layoutInflater;
    /**
     * Holds the caller's list by reference; getContactList returns that same object.
     */
    private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	/**
	 * Flattened rows mixing headers and contacts; every position in this adapter refers to this
	 * list.
	 */
	private List<ListItem> mList = new ArrayList<ListItem>();
	private ContactInfo host;

	/**
	 * ListItem的显示类型定义
	 */
    public class ListItem {
        final static int CONTACT = 0;
        final static int CHARACTER = 1;
        int type = -1;
        String character = "";
        ContactInfo contact = null;

        public ListItem(ContactInfo contact) {
            this.type = GroupChatContactListAdapter.ListItem.CONTACT;
            this.contact = contact;
        }

        public ListItem(String character) {
            this.type = GroupChatContactListAdapter.ListItem.CHARACTER;
            this.character = character;
        }

        public Object getData() {
            return (type == CONTACT ? contact : (type == CHARACTER ? character
                    : null));
        }

        public int getType() {
            return type;
        }
    }

	public GroupChatContactListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
	 * 设置显示的联系人列表
	 *
	 * @param list
	 */
    public void setContactList(List<ContactInfo> list,ContactInfo host) {
        contactList = list;
        this.host = host;
        buildDataList();
    }

    /**
	 * 获取联系人列表
	 *
	 */
    public List<ContactInfo> getContactList() {
		return contactList;
	}

	public int getCount() {
        return mList.size();
	}

	public Object getItem(int position) {
        return mList.get(position);
	}

    public long getItemId(int position) {
        return position;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.organ_tree_listitem_index_change, null);
            holder = new ViewHolder();
            holder.contentView = (RelativeLayout) convertView
                    .findViewById(R.id.item_content_layout);
            holder.iconImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.contact_icon_image);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.name_text);
            holder.positionText = (TextView) convertView
                    .findViewById(R.id.position_text);
            holder.departmentText = (TextView) convertView
                    .findViewById(R.id.department_text);
            holder.divider = convertView.findViewById(R.id.view_divider);
            holder.sectionView = (RelativeLayout) convertView
                    .findViewById(R.id.item_section_layout);
            holder.sectionText = (TextView) convertView
                    .findViewById(R.id.section_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ListItem item = mList.get(position);
        if (item.getType() == ListItem.CONTACT) {
            ContactInfo contact = (ContactInfo) item.getData();
            if (contact != null) {
                holder.showContentLayout();
                holder.iconImage.setVisibility(View.VISIBLE);
                contact.showAvatar(holder.iconImage,context);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(contact.name);
				holder.positionText.setText(contact.fullOrgName);
            }
        } else if (item.getType() == ListItem.CHARACTER) {
            holder.showSectionLayout();
            holder.sectionText.setText(((String) item.getData()));
        }
        return convertView;
	}

    /**
     * Only contact rows respond. Header rows, and views without a holder tag, are ignored.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null) {
            ListItem info = mList.get(position);
            if (info != null && info.getType() == ListItem.CONTACT) {
                ContactInfo contact = (ContactInfo)info.getData();
                if (contact != null) {

						Intent intent = new Intent(context, ContactsDetailActivity.class);
						Bundle bundle = new Bundle();
						// Opens ContactsDetailActivity with request_type 1 and the contact as a
						// parcelable under "contactInfo".
						bundle.putInt("request_type", 1);
						bundle.putParcelable("contactInfo", contact);
						intent.putExtras(bundle);
						context.startActivity(intent);


                } else {
                    Toast.makeText(context,R.string.no_data,Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


	public AdapterType getType() {
        return AdapterType.GROUP_CHAT_LIST;
    }

    /**
     * 生成adapter各项真是数据项
     */
    private void buildDataList() {
        mList.clear();
		// When a host is given, the "群主" header and the host's row always take the first two
		// positions.
		if(host != null){
			mList.add(new ListItem("群主"));
			mList.add(new ListItem(host));
		}
        if (contactList != null && contactList.size() > 0) {
            String section = "";
            for (int i = 0; i < contactList.size(); i++) {
                ContactInfo contact = contactList.get(i);
                if (contact != null) {
                    String name = contact.name;
                    // Assumes each contact's name is non-null and non-empty, since charAt(0) on an
                    // empty name throws.
                    char firstChar = name.toUpperCase().charAt(0);
                    String fc = String.valueOf(firstChar);
                    // If the sort key of the first character starts with a letter, the header is
                    // its uppercase form; otherwise it is "#". An empty key adds no header, so
                    // that contact joins the previous section.
                    fc = PinYinUtility.getSorkKey(fc);
                    if (fc.length() > 0) {
                        String temp = "";
                        temp = (StringUtils.isLetter(fc.toUpperCase().charAt(
                                0)) ? fc.toUpperCase() : "#");
                        // Example: keys "b", "c", "c" give headers B and C, with the third contact
                        // placed under C without a new header. Unsorted input such as "b", "c",
                        // "b" repeats the B header.
                        if (!temp.equals(section)) {
                            section = temp;
                            mList.add(new ListItem(section));
                        }
                    }
                    mList.add(new ListItem(contactList.get(i)));
                }
            }
        }
	}

    @Override
    public int getPositionForSection(int section) {

        for (int i = 0; i < getCount(); i++) {
            ListItem item = mList.get(i);

            if (item.getType() == ListItem.CONTACT) {
            } else if (item.getType() == ListItem.CHARACTER) {
                String s = (String) item.getData();
                if(s.equals("群主")){
                    continue;
                }
                char firstChar = s.toUpperCase().charAt(0);
                String fc = String.valueOf(firstChar);
                fc = PinYinUtility.getSorkKey(fc);
                if (fc.length() == 0) return -1;
                if (fc.toUpperCase().charAt(0) == section)
                    return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // position indexes the header-interleaved rows; a header row uses its own label. The result
        // is a character code, so key "b" gives 'B', which is 66.
        ListItem item = mList.get(position);
        String name = item.getType() == ListItem.CONTACT ? ((ContactInfo) item.getData()).name
                : (String) item.getData();
        // Needs a non-empty name or label and a non-empty sort key, since charAt(0) throws
        // StringIndexOutOfBoundsException on an empty string.
        String sortKay = PinYinUtility.getSorkKey(String.valueOf(name
                .charAt(0)));
        return sortKay.toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

	/**
	 * Each row inflates both a contact layout and a section layout. showContentLayout and
	 * showSectionLayout set which one and the divider are visible, so a recycled view can switch
	 * between row types.
	 */
	public static class ViewHolder
    {
        RelativeLayout contentView;
        RelativeLayout sectionView;
        SimpleDraweeView iconImage;
        TextView sectionText;
        TextView nameText;
        TextView positionText;
        TextView departmentText;
        View divider;
        void showContentLayout(){
            divider.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            sectionView.setVisibility(View.GONE);
        }
        void showSectionLayout(){
            divider.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            sectionView.setVisibility(View.VISIBLE);
            
        }
    }



}
