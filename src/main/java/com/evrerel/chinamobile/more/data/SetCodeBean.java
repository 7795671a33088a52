/*
 * Plain holder of the reply's status and msg, filled through setters.
 */
package com.evrerel.chinamobile.more.data;

/**
 * 填写邀请码（inviteCode/set）的应答
 */
public class SetCodeBean {
	private int status;
	private String msg;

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
}
