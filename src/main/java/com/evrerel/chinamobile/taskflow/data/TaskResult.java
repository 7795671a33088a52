/*
 * Reads a reply's result and error_msg. A missing result becomes -1, so it never reads as success,
 * and a missing message becomes an empty string.
 */
package com.evrerel.chinamobile.taskflow.data;

import org.json.JSONObject;

/**
 * 任务服务器应答的结果：result 为 0 表示成功，否则 error_msg 为原因
 */
public class TaskResult {
	private int result = -1;
	private String errorMsg = "";

	public TaskResult(JSONObject obj) {
		result = obj.optInt("result", -1);
		errorMsg = obj.optString("error_msg");
	}

	public int getResult() {
		return result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
