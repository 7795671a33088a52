/*
 * Holder of a name and an avatar string, filled through setters.
 */
package com.evrerel.chinamobile.redpacket.data;

/**
 * 红包记录里对方的信息。
 */
public class UserBean {
	private String name;
	private String avatar;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
