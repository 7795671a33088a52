/*
 * Grid adapter that shows a group's contacts followed by trailing action cells. An admin with up
 * to six contacts gets an add cell and then a remove cell. Everyone else gets one add cell, and
 * the total is capped at eight cells. The add cell opens a contact picker prefilled with every
 * contact's number. The remove cell opens a member-removal screen with the whole list. init must
 * be called to set the admin flag and the IDs put into those intents; until then the adapter
 * behaves as for a non-admin with null IDs.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.message.ui.GroupKickContactListActivity;

import java.util.ArrayList;
import java.util.List;

public class SimpleContactGridViewAdapter extends ArrayAdapter<ContactInfo> {
    private ArrayList<ContactInfo> contactList;
    /**
     * This field and the next two are reset by every getView call, and addButton and showContact
     * write into whichever row was inflated last.
     */
    private ImageView imageMinus;
    private TextView text;
    private Context context;
    private ImageView ivAdmin;
    private boolean isAdmin;
    private String contribution_id;
    private String conversationId;

    public SimpleContactGridViewAdapter(Context context, int textViewResourceId, List<ContactInfo> objects) {
        super(context, textViewResourceId, objects);
        // The caller must pass an ArrayList, or this cast throws ClassCastException.
        this.contactList = (ArrayList<ContactInfo>) objects;
        this.context = context;
    }

    public void init(String contribution_id, String conversationId, boolean isAdmin) {
        this.contribution_id = contribution_id;
        this.conversationId = conversationId;
        this.isAdmin = isAdmin;
    }

    @Override
    public int getCount() {
        int count;
        // An admin with 3 contacts gets 5 cells: 3 contacts, add, remove. An admin with 10
        // contacts gets 8 cells: 6 contacts, add, remove. A non-admin with 3 contacts gets 4
        // cells, and with 10 contacts gets 8 cells: 7 contacts and add.
        if (isAdmin && contactList.size() <= 6) {
            count = contactList.size() + 2;
        } else {
            count = contactList.size() >= 7 ? 8 : contactList.size() + 1;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new item view is inflated on each call, and the field lookups below point into it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout
                .public_simple_contact_grid_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.img_photo);
        text = (TextView) view.findViewById(R.id.txt_name);
        imageMinus = (ImageView) view.findViewById(R.id.img_minus);
        ivAdmin = (ImageView) view.findViewById(R.id.iv_admin);
        if (position == (getCount() - 1)) {// 最后2个 一个是+图标，一个是-图标
            if (isAdmin) {
                addButton(image, "删除", R.drawable.address_btn_subtract, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClearToChat(v);
                    }
                });
            } else {
                addButton(image, "添加", R.drawable.address_btn_plus, new View
                        .OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onAppendToChat(v);
                    }

                });
            }
        } else if (position == (getCount() - 2)) {
            // For admins the second-to-last cell is the add button; for others it is an ordinary
            // contact.
            if (isAdmin) {
                addButton(image, "添加", R.drawable.address_btn_plus, new View
                        .OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onAppendToChat(v);
                    }

                });
            } else {
                showContact(position, image);
            }
        } else {
            // In every getCount case, positions that reach showContact stay below
            // contactList.size().
            showContact(position, image);
        }
        return view;
    }

    public void onAppendToChat(View v) {
        ArrayList<String> list = new ArrayList<String>();
        Intent intent = new Intent(context, SelectContactTreeNewActivity.class);
        intent.putExtra("key_request_from", 101);
        intent.putExtra("contribution_id", contribution_id);
        // Passes the numbers of all contacts, including any beyond the cells shown, as already
        // selected.
        for (int i = 0; i < contactList.size(); i++) {
            list.add(contactList.get(i).tele);
        }
        intent.putExtra("key_selected_uid_list", list);
        context.startActivity(intent);

    }

    public void onClearToChat(View v) {
        Intent intent = new Intent(context, GroupKickContactListActivity.class);
        // The first contact in the list is sent as the group host.
        intent.putExtra("key_groupchat_host", contactList.get(0));
        intent.putExtra("key_groupchat_contact_list", contactList);
        intent.putExtra("contribution_id", contribution_id);
        intent.putExtra("conversationId", conversationId);
        context.startActivity(intent);
    }

    /**
     * Writes to the text field, so it must run after getView has looked up that row's name view.
     */
    private void addButton(ImageView image, String butName, int drawable, View.OnClickListener clickListener) {
        image.setClickable(true);
        image.setOnClickListener(clickListener);
        text.setText(butName);
        image.setBackgroundResource(drawable);
    }

    private void showContact(int position, ImageView image) {
        // getItem reads the same list that was passed to the constructor.
        ContactInfo contact = getItem(position);
        text.setText(contact.name);
        contact.showAvatar(image, getContext());
        image.setTag(contact.name);
        // The minus badge and the admin badge follow the contact's own flags.
        imageMinus.setVisibility(contact.getShowMinus() ? View.VISIBLE : View.GONE);
        ivAdmin.setVisibility(contact.isGroupChairMan() ? View.VISIBLE : View.GONE);
    }

}
