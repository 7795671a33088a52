/*
 * Receives the raw response string that LoadGWDataTask passes on after posting.
 */
package com.evrerel.chinamobile.discovery.gongwen.callback;

public interface LoadGWDataCallBack {
	public void getData(String data);
}
