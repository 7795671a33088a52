/*
 * Plain name-and-link pair with setters, for filling from parsed data.
 */
package com.evrerel.chinamobile.more.data;

/**
 * 底部菜单的一个子项：名称和链接
 */
public class CmccAffairsMenuItem {
	private String name;
	private String url;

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
}
