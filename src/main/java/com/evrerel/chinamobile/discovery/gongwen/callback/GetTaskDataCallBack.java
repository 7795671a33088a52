/*
 * Receives the raw response string that GetTaskDataTask passes on after posting.
 */
package com.evrerel.chinamobile.discovery.gongwen.callback;

public interface GetTaskDataCallBack {
	public void getData(String data);
}
