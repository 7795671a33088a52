/*
 * A plain holder for one picked contact: user_id, name, headImg and headColor strings, kept
 * exactly as set, with getters named after the fields, underscore included.
 */
package com.evrerel.chinamobile.more;

/**
 * 网页选择联系人后回传给页面的一个联系人：号码、姓名、头像和头像底色
 */
public class DailyContactBean {
	private String user_id;
	private String name;
	private String headImg;
	private String headColor;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getHeadColor() {
		return headColor;
	}

	public void setHeadColor(String headColor) {
		this.headColor = headColor;
	}
}
