/*
 * Holds one banner entry, filled through setters. It is Serializable so it can travel in an
 * Intent; BannerDetailActivty reads it from the info extra.
 */
package com.evrerel.chinamobile.message.entity;

import java.io.Serializable;

/**
 * 轮播广告：图片地址和点开的页面地址
 */
public class ADInfo implements Serializable {

	private String picUrl;
	/**
	 * BannerDetailActivty loads this address into its WebView and shows bannerTitle as the
	 * heading.
	 */
	private String pageUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	private int id;
	private String bannerTitle;
	private String shareContent;
	private int isLock;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBannerTitle() {
		return bannerTitle;
	}

	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public int getIsLock() {
		return isLock;
	}

	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}
}
