/*
 * Node in a company organization tree: name, code, parent code, sort number, a has-children flag,
 * its contacts and its child organizations. It moves between Android components as a Parcelable;
 * writeToParcel and the Parcel constructor must keep the same field order, and child organizations
 * are written and read recursively through CREATOR. actionType is not written, so it reads back as
 * 0.
 */
package com.evrerel.chinamobile.contact.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrerel.chinamobile.contact.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：公司的组织机构的bean
 */
public class ContactOrganization implements Parcelable {

    private String mName = ""; // 公司结构名称
    private String mTag; // 公司结构编码
    private String mParentsTag; // 上级结构编码
    private boolean mHaveChilds; // 是否有子结构
    /**
     * Null after the no-arg constructor until setContactList is called; getContactList does not
     * create it.
     */
    private List<ContactInfo> contactList; // 该组织下的联系人
    private List<ContactOrganization> organizationList; // 子组织列表
    private int sort_num = 0;// 排序号
    private int actionType; // 当前状态


    /**
     * Used by Android to rebuild instances and by the Parcel constructor to read each child
     * organization.
     */
    public static final Creator<ContactOrganization> CREATOR = new Creator<ContactOrganization>() {
        public ContactOrganization createFromParcel(Parcel source) {
            return new ContactOrganization(source);
        }

        public ContactOrganization[] newArray(int size) {
            return new ContactOrganization[size];
        }
    };

    public ContactOrganization() {
    }

    public ContactOrganization(Parcel in) {
        mName = in.readString();
        mTag = in.readString();
        mParentsTag = in.readString();
        sort_num = in.readInt();
        // The flag travels inside a Bundle under the key "mHaveChilds"; the key here and in
        // writeToParcel must match.
        Bundle b = in.readBundle();
        mHaveChilds = b.getBoolean("mHaveChilds");
        // Fresh lists are made before reading, so after unparcelling both lists are non-null.
        contactList = new ArrayList<>();
        in.readTypedList(contactList, ContactInfo.CREATOR);
        organizationList = new ArrayList<>();
        in.readTypedList(organizationList, ContactOrganization.CREATOR);

    }

    public boolean haveChilds() {
        return mHaveChilds;
    }

    public void setHaveChilds(boolean f) {
        mHaveChilds = f;
    }

    public void setName(String m) {
        mName = m;
    }

    public String getName() {
        return mName;
    }

    public void setTag(String t) {
        mTag = t;
    }

    public String getTag() {
        return mTag;
    }

    public void setParentTag(String t) {
        mParentsTag = t;
    }

    public String getParentTag() {
        return mParentsTag;
    }

    public void setSortnum(int t) {
        sort_num = t;
    }

    public int getSortnum() {
        return sort_num;
    }

    public List<ContactInfo> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactInfo> contactList) {
        this.contactList = contactList;
    }

    public List<ContactOrganization> getOrganizationList() {
        // Created on first read, so callers can add children without a null check; a null set by
        // setOrganizationList is replaced by an empty list on the next call.
        if(organizationList == null){
            organizationList = new ArrayList<ContactOrganization>();
        }
        return organizationList;
    }

    public void setOrganizationList(List<ContactOrganization> organizationList) {
        this.organizationList = organizationList;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }


    @Override
    public String toString() {
        // Prints nested contacts and child organizations, recursing through the whole subtree.
        return "ContactOrganization [mName=" + mName + ", mTag=" + mTag
                + ", mParentsTag=" + mParentsTag + ", mHaveChilds="
                + mHaveChilds + ", contactList=" + contactList
                + ", organizationList=" + organizationList + ", sort_num="
                + sort_num + "]";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mTag);
        dest.writeString(mParentsTag);
        dest.writeInt(sort_num);
        Bundle b = new Bundle();
        b.putBoolean("mHaveChilds", mHaveChilds);
        dest.writeBundle(b);
        dest.writeTypedList(contactList);
        dest.writeTypedList(organizationList);
    }
}
