/*
 * Receives the raw response string that CancleGongwenTask passes on after posting.
 */
package com.evrerel.chinamobile.discovery.gongwen.callback;

public interface CancelGongwenCallBack {
	public void getData(String data);
}
