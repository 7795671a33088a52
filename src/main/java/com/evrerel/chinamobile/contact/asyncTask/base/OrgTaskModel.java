/*
 * Result model for an organization-click task, holding one ContactOrganization that starts as a
 * new instance.
 */
package com.evrerel.chinamobile.contact.asyncTask.base;

import com.evrerel.chinamobile.contact.bean.ContactOrganization;

/**
 * 
 * 点击结构任务，返回的对象model
 * 
 */
public class OrgTaskModel implements IContactTaskModel {
	public ContactOrganization org = new ContactOrganization();
}
