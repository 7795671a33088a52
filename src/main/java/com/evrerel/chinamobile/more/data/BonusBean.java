/*
 * Plain holder whose setters let a JSON parser fill status, msg and the integer data straight from
 * the reply's keys.
 */
package com.evrerel.chinamobile.more.data;

/**
 * 领取邀请红包（inviteCode/redpack）的应答：status 为 1 时领取成功，否则 data 是还差的邀请人数
 */
public class BonusBean {
	private int status;
	private String msg;
	private int data;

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

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}
}
