package com.evrerel.chinamobile.more;

/**
 * 网页中选择的联系人，以 JSON 交给页面的 JS。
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
