/*
 * Receives the raw response string that AgreeGongWenTask passes on after posting.
 */
package com.evrerel.chinamobile.discovery.gongwen.callback;

public interface AgreeGongwenCallBack {
	public void getData(String data);
}
