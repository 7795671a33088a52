/*
 * Holds one participant's state as reported by a conference push: phone number, status string,
 * speaking, caller and mute flags, and begin and end strings. parsePushMessage fills these from a
 * JSON object, taking the phone number from the "callee" key. Keys that are absent leave their
 * fields unchanged, so one object can be filled in steps. The boolean flags are read as strings
 * and parsed.
 */
package com.evrerel.chinamobile.teleconference.bean;

import com.evrerel.chinamobile.util.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantInfo {
	private String phoneNum;
	private String status;
	private boolean speak;
	private boolean iscaller;
	private boolean mute;
	private String begin;
	private String end;
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public boolean isSpeak() {
		return speak;
	}
	public void setSpeak(boolean speak) {
		this.speak = speak;
	}
	public boolean isIscaller() {
		return iscaller;
	}
	public void setIscaller(boolean iscaller) {
		this.iscaller = iscaller;
	}
	public boolean isMute() {
		return mute;
	}
	public void setMute(boolean mute) {
		this.mute = mute;
	}
	public String getBegin() {
		return begin;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	@Override
	public String toString() {
		return "ParticipantInfo [phoneNum=" + phoneNum + ", status=" + status
				+ ", speak=" + speak + ", iscaller=" + iscaller + ", mute="
				+ mute + ", begin=" + begin + ", end=" + end + "]";
	}
	/**
	 * A JSONException stops parsing at the failing key; fields set before it keep their new
	 * values.
	 */
	public void parsePushMessage(JSONObject msgObj) {
		try {
			if(msgObj.has("callee")){
				phoneNum = msgObj.getString("callee");
			}
			if(msgObj.has("status")){
				status = msgObj.getString("status");
			}
			if(msgObj.has("speak")){
				// Boolean.parseBoolean gives true only for "true" in any case; "TRUE" gives true,
				// "1" gives false.
				speak = Boolean.parseBoolean(msgObj.getString("speak"));
			}
			if(msgObj.has("iscaller")){
				iscaller = Boolean.parseBoolean(msgObj.getString("iscaller"));
			}
			if(msgObj.has("begin")){
				begin = msgObj.getString("begin");
			}
			if(msgObj.has("mute")){
				mute = Boolean.parseBoolean(msgObj.getString("mute"));
			}
			if(msgObj.has("end")){
				end = msgObj.getString("end");
			}
		} catch (JSONException e) {
			 // The exception is logged and swallowed, so callers cannot tell a partial parse from
			 // a full one.
			 MyLogger.getLogger("all").e("", e);
		}
	}

}
