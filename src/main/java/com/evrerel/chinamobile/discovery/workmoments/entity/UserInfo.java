/*
 * Describes one person shown with a moment, comment or like; the object is Serializable so it can
 * be stored in an Intent or Bundle, and each field is a plain value set through its setter.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 动态、评论和点赞里的发布人信息。
 */
public class UserInfo implements Serializable {
	/**
	 * Fixed version number for Java serialization; changing it makes objects serialized with the
	 * old value fail to load.
	 */
	private static final long serialVersionUID = 1L;
	String id;
	String gid;
	String name;
	String avatar;
	String phone;
	String email;
	String shortnum;
	int leaderPhoneVisibility;
	/**
	 * A list of organisation names; it stays null until setOrgname is called.
	 */
	List<String> orgname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getShortnum() {
		return shortnum;
	}

	public void setShortnum(String shortnum) {
		this.shortnum = shortnum;
	}

	public int getLeaderPhoneVisibility() {
		return leaderPhoneVisibility;
	}

	public void setLeaderPhoneVisibility(int leaderPhoneVisibility) {
		this.leaderPhoneVisibility = leaderPhoneVisibility;
	}

	public List<String> getOrgname() {
		return orgname;
	}

	public void setOrgname(List<String> orgname) {
		this.orgname = orgname;
	}
}
