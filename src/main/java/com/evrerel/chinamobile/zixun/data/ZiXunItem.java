/*
 * Plain data holder for one news entry, with getters and setters only. It does no validation, so
 * strings stay null and ints stay 0 until their setters run.
 */
package com.evrerel.chinamobile.zixun.data;

/**
 * 资讯列表的一条：标题、摘要、图片、详情地址，isTop 为 1 的放在横幅里
 */
public class ZiXunItem {
	private int id;
	private String title;
	private String abstr;
	private String news_url;
	private String pic_url;
	/**
	 * isTop and islock are ints, not booleans; this class places no limit on their values.
	 */
	private int isTop;
	private int comments;
	private int islock;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstr() {
		return abstr;
	}

	public void setAbstr(String abstr) {
		this.abstr = abstr;
	}

	public String getNews_url() {
		return news_url;
	}

	public void setNews_url(String news_url) {
		this.news_url = news_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getIslock() {
		return islock;
	}

	public void setIslock(int islock) {
		this.islock = islock;
	}
}
