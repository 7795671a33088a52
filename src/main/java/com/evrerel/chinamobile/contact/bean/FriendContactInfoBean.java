/*
 * Serializable holder for one phone contact, so it can be passed in Intent extras. It keeps the
 * phone list, the match result and a photo id. getContactPic loads the photo from the system
 * contacts provider only when both a positive photo id and a contact id are present. Otherwise, or
 * when the provider has no photo, it returns null.
 */
package com.evrerel.chinamobile.contact.bean;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：手机通讯录中的一个联系人
 * type 0 为手机通讯录中的联系人；dataType 为与小移好友比对的结果（1、2、3）
 */
public class FriendContactInfoBean implements Serializable {

    private String contactId;
    private String name;
    private String tel;
    private int picId;
    private int type;
    private int dataType;
    /**
     * Starts empty, not null, but the setter can replace it with null.
     */
    private List<String> phoneList = new ArrayList<String>();

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public int getType() {
        return type;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<String> phoneList) {
        this.phoneList = phoneList;
    }

    /**
     * 从手机通讯录读取联系人头像，没有头像时为null
     */
    public Bitmap getContactPic(Context context) {
        // Returns early without querying the provider when there is no photo id or contact id.
        if (picId <= 0 || contactId == null) {
            return null;
        }
        // contactId must be numeric, because Long.parseLong throws NumberFormatException on
        // anything else.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
        // A null stream means the contact has no photo. A stream that cannot be decoded also gives
        // null from BitmapFactory.
        return input == null ? null : BitmapFactory.decodeStream(input);
    }
}
