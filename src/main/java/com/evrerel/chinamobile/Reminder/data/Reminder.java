/*
 * Plain holder for one reminder's fields. Every field is a String, the read and notified flags
 * included, so callers compare string values. Setters store what they are given without checks,
 * and unset fields stay null.
 */
package com.evrerel.chinamobile.Reminder.data;

/**
 * 一条提醒：所属公众号（pa_uuid）、内容、类型、提醒日期（日期、星期或以 | 分隔的重复日）、时间、提前量，已读与是否已提醒
 */
public class Reminder {
	private String pa_uuid;
	private String text;
	private String type;
	private String alarm_uuid;
	private String alarm_date;
	private String alarm_time;
	private String ahead_time;
	/**
	 * Read state is kept as text rather than a boolean, so any check must compare the exact string
	 * the writer stored.
	 */
	private String read;
	private String hasnotice;

	public String getPa_uuid() {
		return pa_uuid;
	}

	public void setPa_uuid(String pa_uuid) {
		this.pa_uuid = pa_uuid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAlarm_uuid() {
		return alarm_uuid;
	}

	public void setAlarm_uuid(String alarm_uuid) {
		this.alarm_uuid = alarm_uuid;
	}

	public String getAlarm_date() {
		return alarm_date;
	}

	public void setAlarm_date(String alarm_date) {
		this.alarm_date = alarm_date;
	}

	public String getAlarm_time() {
		return alarm_time;
	}

	public void setAlarm_time(String alarm_time) {
		this.alarm_time = alarm_time;
	}

	public String getAhead_time() {
		return ahead_time;
	}

	public void setAhead_time(String ahead_time) {
		this.ahead_time = ahead_time;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getHasnotice() {
		return hasnotice;
	}

	public void setHasnotice(String hasnotice) {
		this.hasnotice = hasnotice;
	}
}
