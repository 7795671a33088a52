/*
 * Search result model holding the contacts list, which starts empty and is shared with observers.
 */
package com.evrerel.chinamobile.contact.asyncTask.base;

import com.evrerel.chinamobile.contact.ContactInfo;

import java.util.ArrayList;

public class SearchContactModel implements IContactTaskModel {

	public ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
}
