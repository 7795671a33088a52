/*
 * Reuses the search result rows and selection behavior for frequent contacts. bindData passes an
 * empty keyword to bindSearchData, and getType reports COMMON so click dispatch treats this list
 * separately from search.
 */
package com.evrerel.chinamobile.contact.adapter.selectcontact;

import android.content.Context;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;

import java.util.HashMap;
import java.util.List;

/**
 * 常用联系人列表：与搜索结果同样的选择行，只是数据为常用联系人
 */
public class SelectContactCommonAdapter extends SelectContactSearchAdapter {

    public SelectContactCommonAdapter(Context context, HashMap<String, ContactInfo> result,
                                      SelectContactTreeNewActivity.SelectCallBack callBack, boolean isFromMail) {
        super(context, result, callBack, isFromMail);
    }

    public void bindData(List<ContactInfo> list) {
        bindSearchData(list, "");
    }

    @Override
    public AdapterType getType() {
        return AdapterType.COMMON;
    }
}
