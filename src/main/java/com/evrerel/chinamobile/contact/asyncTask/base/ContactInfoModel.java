/*
 * Result model for contact-info tasks: a list of ContactInfo that starts empty, plus a public
 * ImageView and a string key that both start as null.
 */
package com.evrerel.chinamobile.contact.asyncTask.base;

import android.widget.ImageView;

import com.evrerel.chinamobile.contact.ContactInfo;

import java.util.ArrayList;

/**
 * 成员信息使用的model
 */
public class ContactInfoModel implements IContactTaskModel {
    public ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
    public ImageView imageView;
    public String key;


}
