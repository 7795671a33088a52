/*
 * Receives the raw response string that StepCheckGongWenTask passes on after posting.
 */
package com.evrerel.chinamobile.discovery.gongwen.callback;

public interface StepCheckGongWenCallBack {
	public void getData(String data);
}
