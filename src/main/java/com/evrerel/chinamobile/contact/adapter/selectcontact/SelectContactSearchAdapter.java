/*
 * Shows a flat list of ContactInfo search results as selectable contact rows. bindSearchData and
 * clearShowList swap the backing list without refreshing, so the caller must notify the view.
 * Checkbox taps and row taps ask the SelectCallBack to select or unselect by tele, and a
 * successful select also asks it to hide the search layout. The checked state of each row is read
 * from mResultMap.
 */
package com.evrerel.chinamobile.contact.adapter.selectcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectContactSearchAdapter extends ContactBaseAdapter {

    private Context mContext;

    /**
     * Holds the list passed to bindSearchData itself, not a copy, so later changes by the caller
     * show up here.
     */
    private List<ContactInfo> mSearchList = new ArrayList<ContactInfo>();

    private SelectContactTreeNewActivity.SelectCallBack callback;

    private LayoutInflater inflater;

    /**
     * Shared empty list used by clearShowList, so the count drops to zero without a null list.
     */
    private List<ContactInfo> emptyList = new ArrayList<ContactInfo>();

    private String mSearchKey = "";
    private HashMap<String, ContactInfo> mResultMap = null;

    private boolean isFromMail = false;

    private int selectIcon = R.drawable.public_btn_check_blue;


    public SelectContactSearchAdapter(Context context, HashMap<String, ContactInfo> result,
                                      SelectContactTreeNewActivity.SelectCallBack callBack, boolean isFromMail) {
        this.mContext = context;
        this.callback = callBack;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mResultMap = result;
        this.isFromMail = isFromMail;
    }

    /**
     * Replaces the results without calling notifyDataSetChanged; the caller must refresh the view.
     */
    public void bindSearchData(List<ContactInfo> searchList, String searchKey) {
        this.mSearchList = searchList;

        this.mSearchKey = searchKey;


    }

    @Override
    public int getCount() {
        return mSearchList.size();
    }

    @Override
    public Object getItem(int index) {
        return mSearchList.get(index);
    }

    /**
     * A null list is left as null; otherwise the list is swapped for the shared empty list, again
     * without notifying.
     */
    public void clearShowList() {
        if (mSearchList != null) {
            mSearchList = emptyList;
        }
    }

    /**
     * Treats both a null list and an empty list as empty.
     */
    public boolean isShowListEmpty() {
        if (mSearchList == null || mSearchList.size() <= 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.activity_contact_search_list_item, null);
            holder.selCheck = (CheckBox) view.findViewById(R.id.select_check);
            holder.selCheck.setButtonDrawable(selectIcon);
            // Attached once per inflated view; the contact comes from the tag set during binding.
            holder.selCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactInfo info = (ContactInfo) v.getTag();
                    if (info != null) {
                        if (callback != null) {
                            // The box is already toggled. SUCCESS closes the search view, MAX_NUM
                            // clears the tick again, and CONTAIN leaves it ticked.
                            if (((CheckBox) v).isChecked()) {
                                SelectResultType status = callback.onSelected(info.tele, info);
                                if (status == SelectResultType.SUCCESS) {
                                    callback.hideSearchLayout();//选中成功后关闭搜索界面
                                }

                                if (status == SelectResultType.MAX_NUM) {
                                    ((CheckBox) v).setChecked(false);
                                }
                            } else {
                                callback.onUndoSelected(info.tele);
                            }

                            callback.refreshView();
                        }
                    }
                }
            });
            holder.nameText = (TextView) view.findViewById(R.id.name_text);
            holder.positionText = (TextView) view.findViewById(R.id.position_text);
            holder.avatarImage = (SimpleDraweeView) view.findViewById(R.id.contact_icon_image);

            holder.mailText = (TextView) view.findViewById(R.id.mail_text);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ContactInfo info = (ContactInfo) this.getItem(index);

        if (info != null) {
            holder.nameText.setText(info.name);
            holder.positionText.setText(info.organizationName);
            info.showAvatar(holder.avatarImage, mContext);

            //从邮件进入时显示邮箱
            if (isFromMail) {
                holder.mailText.setVisibility(View.VISIBLE);
                holder.mailText.setText(info.email);
            } else {
                holder.mailText.setVisibility(View.GONE);
            }

            holder.selCheck.setVisibility(View.VISIBLE);

            // Rejected contacts get a checkbox that cannot be clicked. Otherwise the tick mirrors
            // whether mResultMap holds the contact's tele, which keeps recycled rows correct.
            if (!callback.isCheckBoxEnable(info.tele)) {
                holder.selCheck.setClickable(false);
                holder.selCheck.setButtonDrawable(R.drawable.public_btn_check_disable);
            } else {
                holder.selCheck.setClickable(true);
                holder.selCheck.setButtonDrawable(R.drawable.public_btn_check_blue);
                if (mResultMap != null) {
                    if (mResultMap.containsKey(info.tele)) {
                        holder.selCheck.setChecked(true);
                    } else {
                        holder.selCheck.setChecked(false);
                    }
                }
            }

            // Lets the listener find the contact of the row this view currently shows.
            holder.selCheck.setTag(info);
        }

        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            String tele = mSearchList.get(index).tele;
            if (callback.isCheckBoxEnable(tele)) {
                if (holder.selCheck.isChecked()) {
                    holder.selCheck.setChecked(false);
                    SelectResultType status = callback.onUndoSelected(mSearchList.get(index).tele);
                    if (status == SelectResultType.SUCCESS) {
                    }
                } else {
                    // SUCCESS ticks the box and hides the search view, CONTAIN only ticks it, and
                    // MAX_NUM clears it.
                    SelectResultType status = callback.onSelected(mSearchList.get(index).tele, mSearchList.get(index));
                    if (status == SelectResultType.SUCCESS) {
                        callback.hideSearchLayout();
                        holder.selCheck.setChecked(true);
                    } else if (status == SelectResultType.CONTAIN) {
                        holder.selCheck.setChecked(true);
                    } else if (status == SelectResultType.MAX_NUM) {
                        holder.selCheck.setChecked(false);
                    }
                }

                callback.refreshView();
            }
        }


    }

    /**
     * Caches one row's child views, so recycled rows skip repeated lookups.
     */
    public static class ViewHolder {
        SimpleDraweeView avatarImage;
        CheckBox selCheck;
        TextView nameText;
        TextView positionText;
        TextView mailText;
    }


    /**
     * Identifies this adapter as the search-result list among ContactBaseAdapter types.
     */
    @Override
    public AdapterType getType() {
        return AdapterType.SEARCH_CONTACT;
    }


}
