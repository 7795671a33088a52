/*
 * Receives the main text from GetDetailTask, which is empty when parsing fails.
 */
package com.evrerel.chinamobile.notification.callback;

public interface GetDetailCallback {
	public void showDetail(String result);
}
