/*
 * Immutable holder of a user's id, display name and logo. The JSON form uses optString, so absent
 * keys give empty strings, while the plain constructor keeps whatever it is given, null included.
 */
package com.evrerel.chinamobile.taskflow.data;

import org.json.JSONObject;

/**
 * 任务动态的作者或任务成员
 */
public class TaskUser {
	private String userID;
	private String userName;
	private String userLogo;

	public TaskUser(String userID, String userName, String userLogo) {
		this.userID = userID;
		this.userName = userName;
		this.userLogo = userLogo;
	}

	/** 服务器返回的 {"uid", "user_name", "user_logo"} */
	public TaskUser(JSONObject obj) {
		this(obj.optString("uid"), obj.optString("user_name"), obj.optString("user_logo"));
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserLogo() {
		return userLogo;
	}
}
