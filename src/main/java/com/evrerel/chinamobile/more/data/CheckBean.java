/*
 * Plain holder for the reply. A JSON parser fills each field through the setter whose name matches
 * the reply key.
 */
package com.evrerel.chinamobile.more.data;

/**
 * 查询自己邀请码（inviteCode/check）的应答：data 是邀请码，share_url 是分享链接
 */
public class CheckBean {
	private int status;
	private String msg;
	private String data;
	/**
	 * The underscore in the field and accessor names keeps the property name equal to the reply
	 * key share_url.
	 */
	private String share_url;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
