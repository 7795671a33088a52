/*
 * Works like the contact forward adapter, but over RecipientInfo rows keyed by getAddress(), with
 * one extra rule: on each bind getView asks the callback's isCheckBoxEnable whether that address
 * may be toggled. Disabled rows get an unclickable box in the disabled drawable and enabled rows
 * get the blue one. The caller's result map decides which rows are ticked. Selection changes go
 * through SelectCallBack from either the checkbox listener or onItemClick, and each tap that
 * reaches the callback ends in refreshView.
 */
package com.evrerel.chinamobile.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.message.RecipientInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForwardMessageAdapter extends ContactBaseAdapter {

    private List<RecipientInfo> mSearchList = new ArrayList<RecipientInfo>();
    private List<RecipientInfo> emptyList = new ArrayList<RecipientInfo>();
    private String mSearchKey = "";
    private LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * The caller's selection, keyed by address and only read here. A null map leaves the checked
     * state of enabled rows as the recycled view had it.
     */
    private HashMap<String, RecipientInfo> mResultMap = null;

    private SelectCallBack callback;

    private int selectIcon = R.drawable.public_btn_check_blue;

    /**
     * The key is always the recipient's getAddress(). isCheckBoxEnable is queried on every getView
     * bind, so the callback has to exist before the list is drawn.
     */
    public interface SelectCallBack{
        public SelectResultType onSelected(String key, RecipientInfo contactInfo);

        public SelectResultType onUndoSelected(String key);
        public boolean isCheckBoxEnable(String key);
        public void hideSearchLayout();
        public  void refreshView();
    }

    public ForwardMessageAdapter(Context context, HashMap<String, RecipientInfo> resultMap, SelectCallBack mcallback){
        this.mContext = context;
        this.callback = mcallback;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResultMap = resultMap;
    }
    /**
     * Stores the caller's list itself; getCount and getItem read it directly, so a null list makes
     * getCount throw.
     */
    public void bindSearchData(List<RecipientInfo> beanList, String key) {
        this.mSearchList = beanList;
        this.mSearchKey = key;
    }

    public static class ViewHolder{
        CheckBox selCheck;
        TextView nameText;
        SimpleDraweeView avatarImage;
    }

    @Override
    public int getCount() {
        return mSearchList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        // Inflation wires one listener per row view; the recipient comes from the checkbox tag,
        // which is refreshed on each bind.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.select_forward_item, null);
            viewHolder.selCheck = (CheckBox)convertView.findViewById(R.id.select_check);
            // Only the initial look; getView sets the drawable again on every bind.
            viewHolder.selCheck.setButtonDrawable(selectIcon);
            viewHolder.selCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecipientInfo itemInfo = (RecipientInfo) v.getTag();
                    if (itemInfo==null||callback==null) {
                        return;
                    }
                    SelectResultType resultType;
                    // The CheckBox has already flipped when onClick runs, so checked means the
                    // user is adding this address.
                    if (((CheckBox) v).isChecked()) {
                        resultType = callback.onSelected(itemInfo.getAddress(), itemInfo);
                        if (resultType == SelectResultType.SUCCESS) {
                            callback.hideSearchLayout();
                        }
                        // MAX_NUM reverts the tick; CONTAIN and other results keep it.
                        if (resultType == SelectResultType.MAX_NUM) {
                            ((CheckBox) v).setChecked(false);
                        }
                    } else {//去掉勾选
                        resultType = callback.onUndoSelected(itemInfo.getAddress());
                    }
                    callback.refreshView();
                }
            });
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.name_text);
            viewHolder.avatarImage = (SimpleDraweeView)convertView.findViewById(R.id.conv_select_image);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        RecipientInfo bean = (RecipientInfo)getItem(position);
        if(bean != null){
            viewHolder.nameText.setText(bean.getAvatarName());
            Uri uri=null;
            if (!TextUtils.isEmpty(bean.getAvatarImg())) {
                uri = Uri.parse(bean.getAvatarImg());
            }
            viewHolder.avatarImage.setImageURI(uri);
            viewHolder.selCheck.setVisibility(View.VISIBLE);

            // callback must be non-null here. A key the callback reports as disabled gets an
            // unclickable box with the disabled drawable, and it is shown checked only when the
            // result map holds its key.
            if (!callback.isCheckBoxEnable(bean.getAddress())) {
                viewHolder.selCheck.setChecked(mResultMap != null && mResultMap.containsKey(bean.getAddress()));
                viewHolder.selCheck.setClickable(false);
                viewHolder.selCheck.setButtonDrawable(R.drawable.public_btn_check_disable);
            }else{
                // Resetting clickability and the drawable is needed because a recycled view may
                // last have shown a disabled row.
                viewHolder.selCheck.setClickable(true);
                viewHolder.selCheck.setButtonDrawable(R.drawable.public_btn_check_blue);


                // Example: with addresses A and B in the map, an enabled row for B is ticked and
                // an enabled row for C is cleared.
                if(mResultMap != null ){
                    if(mResultMap.containsKey(bean.getAddress())){
                        viewHolder.selCheck.setChecked(true);
                    }
                    else{
                        viewHolder.selCheck.setChecked(false);
                    }
                }
            }
            // Set after binding so the listener attached at inflation acts on this row's
            // recipient.
            viewHolder.selCheck.setTag(bean);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if(viewHolder != null){
            // This path does not consult isCheckBoxEnable; only the checkbox itself is made
            // unclickable for disabled rows.
            if (viewHolder.selCheck.isChecked()) {//去除勾选
                viewHolder.selCheck.setChecked(false);
                callback.onUndoSelected(mSearchList.get(position).getAddress());
            } else {
                // SUCCESS hides the search layout and ticks the box, CONTAIN ticks it, and MAX_NUM
                // or any other result leaves it unticked.
                SelectResultType resultType = callback.onSelected(mSearchList.get(position).getAddress(), mSearchList.get(position));
                if (resultType == SelectResultType.SUCCESS) {
                    callback.hideSearchLayout();
                    viewHolder.selCheck.setChecked(true);
                } else if (resultType == SelectResultType.CONTAIN) {
                    viewHolder.selCheck.setChecked(true);
                } else if (resultType == SelectResultType.MAX_NUM) {
                    viewHolder.selCheck.setChecked(false);
                }
            }
            callback.refreshView();
        }
    }

    @Override
    public AdapterType getType() {
        // Always reports SEARCH_CONTACT, the same as the contact forward adapter.
        return AdapterType.SEARCH_CONTACT;
    }
}
