/*
 * Holds the reply to a conference-creation request: a status code, the conference id, the access
 * phone number and a message, as plain getters and setters, with toString printing all four fields
 * for logs.
 */
package com.evrerel.chinamobile.teleconference.bean;

/**
 * 创建电话会议的应答：状态（1 成功）、会议号、会议接入号码及提示
 */
public class CreatConfInfo {
	private int status;
	private String conferenceId;
	private String phone;
	private String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "CreatConfInfo [status=" + status + ", conferenceId=" + conferenceId + ", phone=" + phone + ", msg=" + msg + "]";
	}
}
