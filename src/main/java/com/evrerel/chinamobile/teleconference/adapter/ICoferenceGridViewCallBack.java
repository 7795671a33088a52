/*
 * Declares the two actions the member grid raises on avatar taps in host mode: one for a
 * participant cell and one for the trailing add cell.
 */
package com.evrerel.chinamobile.teleconference.adapter;

import com.evrerel.chinamobile.contact.ContactInfo;

public interface ICoferenceGridViewCallBack {
	public abstract void onSelectContact(ContactInfo contact);

	public abstract void onAddContact();
}
