/*
 * Receives the raw response string that OALoginTask passes on after posting.
 */
package com.evrerel.chinamobile.discovery.gongwen.callback;

public interface OALoginCallBack {
	public void getData(String data);
}
