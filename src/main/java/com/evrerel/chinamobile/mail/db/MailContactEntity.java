/*
 * One row of the frequent-contact table, keyed by email. MailProviderManager writes it with a
 * replace, so saving an existing address overwrites its name and count.
 */
package com.evrerel.chinamobile.mail.db;

/**
 * 邮件最常联系人
 */
public class MailContactEntity {
	private String email;
	private String name;
	private int count;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
