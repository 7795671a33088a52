/*
 * A plain holder of one app entry: name, url and icon strings plus the int fields type, sort and
 * hot, all read and written through getters and setters with no checks.
 */
package com.evrerel.chinamobile.more;

/**
 * 杭研专属列表里的一个应用
 */
public class AppBean {
	private String name;
	private String url;
	private String icon;
	private int type;
	private int sort;
	private int hot;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}
}
